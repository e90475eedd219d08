/*
 * Builds the remote-call beans when WingsHttpUtil is on the classpath: a header interceptor, a
 * gray configuration center, a load-balanced RestTemplate guarded by Sentinel, an aspect, an
 * exception handler and an HTTP util. RestTemplateCenterConfig and PressureFlagConfig are bound
 * from properties and arrive through the constructor. The center config feeds the RestTemplate and
 * HttpUtil, and the pressure-flag config feeds the aspect and the exception handler. The
 * RestTemplate is kept in a field and later wrapped by the HTTP util, so restTemplate() must run
 * before simpleWingsHttpUtil(). The aspect, exception handler and util are created only when no
 * bean of their type already exists.
 */
package cn.com.eldevan.wings.autoconfigure.rmi;

import cn.com.eldevan.wings.rmi.core.config.RmiGrayConfigCenter;
import cn.com.eldevan.wings.rmi.core.core.CoreHeaderInterceptor;
import cn.com.eldevan.wings.rmi.httptools.base.WingsHttpUtil;
import cn.com.eldevan.wings.rmi.httptools.base.impl.HttpRestTemplateUtil;
import cn.com.eldevan.wings.rmi.httptools.base.impl.HttpUtil;
import cn.com.eldevan.wings.rmi.httptools.base.impl.SimpleWingsHttpUtilImpl;
import cn.com.eldevan.wings.rmi.httptools.config.PressureFlagConfig;
import cn.com.eldevan.wings.rmi.httptools.config.RestTemplateCenterConfig;
import cn.com.eldevan.wings.rmi.httptools.config.RestTemplateConfig;
import cn.com.eldevan.wings.rmi.httptools.interceptor.HttpAndRestAspect;
import cn.com.eldevan.wings.rmi.httptools.interfaceutil.ExceptionUtils;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.alibaba.sentinel.annotation.SentinelRestTemplate;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * 配置Wings框架的rmi.
 * <p>
 * AutoConfigureAfter表加载顺序，先外后内即 RestTemplateCenterConfig Bean被初始化完成，再初始化WingsRmiAutoConfigure
 *
 */
@Configuration
@ConditionalOnClass(WingsHttpUtil.class)
@AutoConfigureAfter({RestTemplateCenterConfig.class, PressureFlagConfig.class})
@EnableConfigurationProperties({RestTemplateCenterConfig.class, PressureFlagConfig.class})
public class WingsRmiAutoConfigure {

    // Set once by the constructor; it is passed to RestTemplateConfig and to HttpUtil.
    private RestTemplateCenterConfig restTemplateCenterConfig;

    // Set once by the constructor; it is shared by the aspect and the exception handler.
    private PressureFlagConfig pressureFlagConfig;

    // Passed to RestTemplateConfig in restTemplate(); coreHeaderInterceptorFactory() also writes
    // this field when it creates the bean.
    @Autowired
    private CoreHeaderInterceptor coreHeaderInterceptor;

    // Passed to RestTemplateConfig; createGrayConfigCenter() also writes this field when it
    // creates the bean.
    @Autowired
    private RmiGrayConfigCenter rmiGrayConfigCenter;


    // Holds the template built by restTemplate(), so that simpleWingsHttpUtil() wraps that same
    // instance.
    private RestTemplate restTemplate;

    @Bean
    public CoreHeaderInterceptor coreHeaderInterceptorFactory() {
        coreHeaderInterceptor = new CoreHeaderInterceptor();
        return coreHeaderInterceptor;
    }

    @Bean
    public RmiGrayConfigCenter createGrayConfigCenter() {
        rmiGrayConfigCenter = new RmiGrayConfigCenter();
        return rmiGrayConfigCenter;
    }


    // Both arguments are the property beans enabled by @EnableConfigurationProperties on this
    // class.
    @Autowired
    public WingsRmiAutoConfigure(RestTemplateCenterConfig restTemplateCenterConfig, PressureFlagConfig pressureFlagConfig) {
        this.restTemplateCenterConfig = restTemplateCenterConfig;
        this.pressureFlagConfig = pressureFlagConfig;
    }


    /**
     * 注入RestTemplate
     *
     * @return RestTemplate
     */
    @PostConstruct
    @Bean
    @LoadBalanced
    @SentinelRestTemplate(fallbackClass = ExceptionUtils.class, fallback = "handleFallback",
            blockHandler = "handleBlock", blockHandlerClass = ExceptionUtils.class)
    public RestTemplate restTemplate() {
        // The template is assembled by RestTemplateConfig from the center settings, the header
        // interceptor and the gray center. Sentinel routes failures to
        // ExceptionUtils.handleFallback and routes blocked calls to ExceptionUtils.handleBlock.
        restTemplate = new RestTemplateConfig(this.restTemplateCenterConfig, coreHeaderInterceptor, rmiGrayConfigCenter).restTemplate();
        return restTemplate;
    }

    /**
     * http and resttemplate aspect组件
     *
     * @return the http and rest aspect
     */
    @Bean
    @ConditionalOnMissingBean
    public HttpAndRestAspect wingsRestAspect() {
        // The aspect receives the pressure-flag settings.
        return new HttpAndRestAspect(pressureFlagConfig);
    }

    /**
     * 全链路异常处理组件
     *
     * @return the exception utils
     */
    @Bean
    @ConditionalOnMissingBean
    public ExceptionUtils getExceptionUtils() {
        // ExceptionUtils is the same class named as fallbackClass and blockHandlerClass on the
        // RestTemplate bean.
        return new ExceptionUtils(pressureFlagConfig);
    }


    /**
     * 注入 util.
     *
     * @return wings http util
     */
    @Bean
    @ConditionalOnMissingBean
    public WingsHttpUtil simpleWingsHttpUtil() {
        // HttpUtil works from the center config, while HttpRestTemplateUtil wraps the stored
        // template field, which stays null until restTemplate() has run.
        return new SimpleWingsHttpUtilImpl(new HttpUtil(restTemplateCenterConfig), new HttpRestTemplateUtil(restTemplate));
    }

}
