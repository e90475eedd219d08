package cn.com.eldevan.wings.rmi.httptools.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * RestTemplate的超时配置
 */
@Data
@ConfigurationProperties(prefix = "wings.rmi.rest-template")
public class RestTemplateCenterConfig {

    /**
     * 连接超时，毫秒
     */
    private int connectTimeout = 5000;

    /**
     * 读取超时，毫秒
     */
    private int readTimeout = 10000;
}
