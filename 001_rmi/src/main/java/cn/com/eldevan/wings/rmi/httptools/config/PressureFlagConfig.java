package cn.com.eldevan.wings.rmi.httptools.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 压测标记配置
 */
@ConfigurationProperties(prefix = "wings.rmi.pressure")
public class PressureFlagConfig {
}
