/*
 * Keeps the PressureFlagConfig passed to its constructor for use around http and RestTemplate
 * calls.
 */
package cn.com.eldevan.wings.rmi.httptools.interceptor;

import cn.com.eldevan.wings.rmi.httptools.config.PressureFlagConfig;

/**
 * http与RestTemplate调用的切面组件
 */
public class HttpAndRestAspect {

    private PressureFlagConfig pressureFlagConfig;

    public HttpAndRestAspect(PressureFlagConfig pressureFlagConfig) {
        this.pressureFlagConfig = pressureFlagConfig;
    }
}
