/*
 * Registers RmiRequestInterceptor as a bean and adds it to Spring MVC for every request path, with
 * this configurer reporting order 0.
 */
package cn.com.eldevan.wings.autoconfigure.rmi.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class RmiConfig extends WebMvcConfigurerAdapter implements Ordered {

    @Override
    public int getOrder() {
        return 0;
    }

    @Bean
    RmiRequestInterceptor getRmiInterceptor() {
        return new RmiRequestInterceptor();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Calling the @Bean method through the configuration proxy returns the container's
        // instance, so the interceptor's autowired fields are filled.
        registry.addInterceptor(getRmiInterceptor()).addPathPatterns("/**");
        super.addInterceptors(registry);
    }

}
