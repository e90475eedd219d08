/*
 * Builds a RestTemplate from three collaborators: timeouts come from RestTemplateCenterConfig, and
 * a CoreHeaderInterceptor wired to RmiGrayConfigCenter adds the env header to outgoing calls.
 */
package cn.com.eldevan.wings.rmi.httptools.config;

import cn.com.eldevan.wings.rmi.core.config.RmiGrayConfigCenter;
import cn.com.eldevan.wings.rmi.core.core.CoreHeaderInterceptor;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * 构建带超时与蓝绿请求头拦截器的RestTemplate
 */
public class RestTemplateConfig {

    private RestTemplateCenterConfig restTemplateCenterConfig;

    private CoreHeaderInterceptor coreHeaderInterceptor;

    private RmiGrayConfigCenter rmiGrayConfigCenter;

    public RestTemplateConfig(RestTemplateCenterConfig restTemplateCenterConfig, CoreHeaderInterceptor coreHeaderInterceptor,
            RmiGrayConfigCenter rmiGrayConfigCenter) {
        this.restTemplateCenterConfig = restTemplateCenterConfig;
        this.coreHeaderInterceptor = coreHeaderInterceptor;
        this.rmiGrayConfigCenter = rmiGrayConfigCenter;
    }

    public RestTemplate restTemplate() {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        // Timeouts pass straight through to the JDK connection factory, where the values are
        // milliseconds.
        factory.setConnectTimeout(restTemplateCenterConfig.getConnectTimeout());
        factory.setReadTimeout(restTemplateCenterConfig.getReadTimeout());
        RestTemplate restTemplate = new RestTemplate(factory);
        // The config center reaches the interceptor here rather than at its construction, so this
        // method must run before the interceptor handles calls made outside a request context.
        // Every RestTemplate built here shares this one interceptor instance.
        coreHeaderInterceptor.setRmiGrayConfigCenter(rmiGrayConfigCenter);
        restTemplate.getInterceptors().add(coreHeaderInterceptor);
        return restTemplate;
    }
}
