package cn.com.eldevan.wings.util.ftp;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 在yml中添加ftp服务器的相关配置
 */
@Data
@ConfigurationProperties(prefix = "wings.ftp.client")
public class FtpClientProperties {

    /**
     * ftp服务器地址
     */
    private String host;

    /**
     * ftp服务器端口
     */
    private int port = 21;

    /**
     * 登录用户名
     */
    private String username;

    /**
     * 登录密码
     */
    private String password;

    /**
     * 是否启用ftp连接池，默认关闭
     */
    private boolean clientSwitch = false;

    /**
     * ftp上的根目录，相对路径都在其下，连接归还时回到此目录
     */
    private String absolutePath;

    /**
     * 本地临时目录，解压zip时下载到此目录
     */
    private String localPath;

}
