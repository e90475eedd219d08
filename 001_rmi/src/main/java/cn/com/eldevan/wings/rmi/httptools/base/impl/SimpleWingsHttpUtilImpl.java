/*
 * Implements WingsHttpUtil by holding an HttpUtil and an HttpRestTemplateUtil, both given through
 * the constructor, so the timeout-configured client and the RestTemplate client are reachable from
 * one object.
 */
package cn.com.eldevan.wings.rmi.httptools.base.impl;

import cn.com.eldevan.wings.rmi.httptools.base.WingsHttpUtil;

/**
 * WingsHttpUtil的默认实现
 */
public class SimpleWingsHttpUtilImpl implements WingsHttpUtil {

    private HttpUtil httpUtil;

    private HttpRestTemplateUtil httpRestTemplateUtil;

    public SimpleWingsHttpUtilImpl(HttpUtil httpUtil, HttpRestTemplateUtil httpRestTemplateUtil) {
        this.httpUtil = httpUtil;
        this.httpRestTemplateUtil = httpRestTemplateUtil;
    }
}
