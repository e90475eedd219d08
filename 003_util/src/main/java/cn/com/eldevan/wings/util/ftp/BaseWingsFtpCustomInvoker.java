/*
 * Borrows one FTPClient from the pool held by a WingsFtpUtil when it is built, and keeps it for
 * the subclass. invoke passes a directory to the subclass's doInvoke. It then hands the client
 * back through recycle in its finally block, whether or not doInvoke failed.
 */
package cn.com.eldevan.wings.util.ftp;

import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基类
 */
public abstract class BaseWingsFtpCustomInvoker {
    FTPClient client;
    protected WingsFtpUtil wingsFtpUtil;

    protected Logger logger = LoggerFactory.getLogger(BaseWingsFtpCustomInvoker.class);

    /**
     * Leaves client and wingsFtpUtil unset; only the WingsFtpUtil constructor borrows a client.
     */
    BaseWingsFtpCustomInvoker() {
    }

    public BaseWingsFtpCustomInvoker(WingsFtpUtil ftpUtil) {
        this.wingsFtpUtil = ftpUtil;
        try {
            // A null borrow result and a borrow exception end the same way. The null-check throw
            // is caught below and wrapped again.
            this.client = ftpUtil.getPool().borrowObject();

            if (client == null) {
                throw new IllegalStateException(WingsFtpUtil.CAN_NOT_BORROW_FTP_CLIENT_FROM_THE_POOL);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Rethrowing means no instance is built without a client.
            throw new IllegalStateException(WingsFtpUtil.CAN_NOT_BORROW_FTP_CLIENT_FROM_THE_POOL, e);
        }
    }

    public final void invoke(String directory) {
        try {
            logger.info("扫描文件的路径为:" + directory);
            this.doInvoke(directory);
        } catch (Exception e) {
            // Exceptions from doInvoke are logged here and not passed on to the caller.
            logger.error(e.getMessage(), e);
        } finally {
            //把client给还回去
            wingsFtpUtil.recycle(client);
        }
    }


    /**
     * @param directory 扫描的路径
     */
    public abstract void doInvoke(String directory);

}
