/*
 * Decides, for the pool's idle evictor, whether an idle FTPClient is dropped. It first checks idle
 * time against soft and hard limits, then checks that the connection answers a NOOP.
 */
package cn.com.eldevan.wings.util.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.EvictionConfig;
import org.apache.commons.pool2.impl.EvictionPolicy;

public class FtpClientPoolEvictionPolicy implements EvictionPolicy<FTPClient> {

    @Override
    public boolean evict(EvictionConfig config, PooledObject<FTPClient> underTest, int idleCount) {

        boolean result = false;

        /**
         * 逐出策略, 首先判断目前已有连接是否大于了 minIdle 预设值<br/>
         */
        if ((config.getIdleSoftEvictTime() < underTest.getIdleTimeMillis() && config.getMinIdle() < idleCount) || (config.getIdleEvictTime() < underTest.getIdleTimeMillis())) {

            // For example, with a soft limit of 30000 ms and minIdle 2, a client idle for 40000 ms
            // is evicted only when idleCount is above 2. Passing the hard limit evicts it whatever
            // the count.
            return true;
        }

        FTPClient client = underTest.getObject();
        try {
            // A NOOP answered false or failing with IOException marks the connection dead, so it
            // is evicted.
            result = !client.sendNoOp();
        } catch (IOException ioe) {
            result = true;
        }
        return result;
    }

}
