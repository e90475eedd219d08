/*
 * Creates, checks and closes FTPClient instances for a commons-pool2 pool. create opens the
 * connection, logs in, sets binary transfer and local passive mode and changes to the configured
 * root folder; wrap puts the client in a DefaultPooledObject. The pool calls validateObject to
 * send a NOOP before reuse and destroyObject to log out and disconnect. The properties object is
 * kept by reference and read on each create.
 */
package cn.com.eldevan.wings.util.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ftp连接池的工厂，负责创建、校验和销毁FTPClient
 */
public class FtpClientFactory extends BasePooledObjectFactory<FTPClient> {

    private Logger logger = LoggerFactory.getLogger(FtpClientFactory.class);

    private FtpClientProperties properties;

    public FtpClientFactory(FtpClientProperties properties) {
        this.properties = properties;
    }

    /**
     * 连接并登录ftp服务器，切换到根目录
     */
    @Override
    public FTPClient create() throws Exception {
        FTPClient ftpClient = new FTPClient();
        // Connect runs before the try: if it throws there is nothing to disconnect, and the
        // exception goes straight to the pool.
        ftpClient.connect(properties.getHost(), properties.getPort());
        try {
            // A refused login raises an exception carrying the server reply, e.g. one holding code
            // 530 for a wrong password.
            if (!ftpClient.login(properties.getUsername(), properties.getPassword())) {
                throw new IllegalStateException("FtpClient login failed! Server reply is: " + ftpClient.getReplyString());
            }
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            ftpClient.changeWorkingDirectory(properties.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            ftpClient.disconnect();
            throw e;
        }
        return ftpClient;
    }

    @Override
    public PooledObject<FTPClient> wrap(FTPClient ftpClient) {
        return new DefaultPooledObject<>(ftpClient);
    }

    /**
     * 发送NOOP校验连接是否可用
     */
    @Override
    public boolean validateObject(PooledObject<FTPClient> pooledObject) {
        try {
            // sendNoOp is true only for a positive completion reply; false, or an IOException
            // mapped to false, tells the pool to drop this client.
            return pooledObject.getObject().sendNoOp();
        } catch (IOException e) {
            logger.error("FtpClient validate failed!", e);
            return false;
        }
    }

    /**
     * 登出并断开连接
     */
    @Override
    public void destroyObject(PooledObject<FTPClient> pooledObject) {
        FTPClient ftpClient = pooledObject.getObject();
        try {
            ftpClient.logout();
        } catch (IOException e) {
            logger.error("FtpClient logout failed!", e);
        } finally {
            // Disconnect sits in finally so the socket is closed even when logout fails; each
            // failure is only logged, so destroying never throws.
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                logger.error("FtpClient disconnect failed!", e);
            }
        }
    }
}
