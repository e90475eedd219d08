/*
 * Wraps a RestTemplate given through its constructor, such as the one RestTemplateConfig builds
 * with timeouts and the env header interceptor.
 */
package cn.com.eldevan.wings.rmi.httptools.base.impl;

import org.springframework.web.client.RestTemplate;

/**
 * 通过RestTemplate进行服务间调用
 */
public class HttpRestTemplateUtil {

    private RestTemplate restTemplate;

    public HttpRestTemplateUtil(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
}
