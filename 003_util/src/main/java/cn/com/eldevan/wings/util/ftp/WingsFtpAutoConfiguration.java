/*
 * Spring configuration that binds FtpClientProperties and FtpClientPoolProperties and passes both
 * into a WingsFtpUtil bean, alongside a WingsZipUtil bean built with no settings.
 */
package cn.com.eldevan.wings.util.ftp;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 注册ftp配置、WingsFtpUtil与WingsZipUtil
 */
@Configuration
@EnableConfigurationProperties({FtpClientProperties.class, FtpClientPoolProperties.class})
public class WingsFtpAutoConfiguration {

    @Bean
    public WingsFtpUtil wingsFtpUtil(FtpClientProperties baseConfig, FtpClientPoolProperties poolConfig) {
        return new WingsFtpUtil(baseConfig, poolConfig);
    }

    @Bean
    public WingsZipUtil wingsZipUtil() {
        return new WingsZipUtil();
    }
}
