/*
 * Keeps the RestTemplateCenterConfig passed to its constructor, the same config that supplies
 * connect and read timeouts in RestTemplateConfig.
 */
package cn.com.eldevan.wings.rmi.httptools.base.impl;

import cn.com.eldevan.wings.rmi.httptools.config.RestTemplateCenterConfig;

/**
 * 按超时配置进行http调用
 */
public class HttpUtil {

    private RestTemplateCenterConfig restTemplateCenterConfig;

    public HttpUtil(RestTemplateCenterConfig restTemplateCenterConfig) {
        this.restTemplateCenterConfig = restTemplateCenterConfig;
    }
}
