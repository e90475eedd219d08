/*
 * Holds two injected settings, the blue-green switch (default false) and this service's flag
 * (default "default"), which CoreHeaderInterceptor falls back to when no request context exists.
 */
package cn.com.eldevan.wings.rmi.core.config;

import org.springframework.beans.factory.annotation.Value;

/**
 * 蓝绿配置中心：蓝绿开关与本服务的标记
 */
public class RmiGrayConfigCenter {

    /**
     * 蓝绿开关，打开时向下游服务传递env标记
     */
    @Value("${wings.rmi.gray.bg-switch:false}")
    private boolean bgSwitch;

    /**
     * 本服务的标记：blue、green或default
     */
    @Value("${wings.rmi.gray.pro-flag:default}")
    private String proFlag;

    public boolean getBgSwitch() {
        return bgSwitch;
    }

    public String getProFlag() {
        return proFlag;
    }
}
