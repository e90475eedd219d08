package cn.com.eldevan.wings.util.ftp;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 在yml中添加相关的配置
 */
@Data
@ConfigurationProperties(prefix = "wings.ftp.client.pool")
public class FtpClientPoolProperties {

    /**
     * 连接池的最大数据个数
     */
    private int maxTotal = 8;
    /**
     * 连接池中最大空闲的连接数
     */
    private int maxIdle = 2;
    /**
     * 连接池中最少空闲的连接数
     */
    private int minIdle = 2;
    /**
     * 对象分配时是否公平过程
     * <p>
     * 默认为false。 设置为true，则表示连接池会会以队列（FIFO先进先出），提供一种公平，先请求先获取的机制
     */
    private boolean fairness = false;

    /**
     * 连接创建时候，是否进行有效性验证
     * <p>
     * 如果设置true，则实例在创建时候，会验证是否有效，如果无效则无法声明
     */
    private boolean testOnCreate = false;

    /**
     * 借出连接的时候，是否测试对象有效性
     * <p>
     * ping一下，测试是否可用
     */
    private boolean testOnBorrow = false;

    /**
     * 返还连接的时候，是否测试对象有效性
     * <p>
     * ping一下，测试是否可用
     */
    private boolean testOnReturn = false;

    /**
     * 是否检测空闲对象的有效性
     */
    private boolean testWhileIdle = true;

    /**
     * 当连接池资源耗尽时，调用者最大阻塞的时间，超时抛出异常
     */
    private long maxWaitMillis = 5000L;

    /**
     * 周期性多久执行一次后台定时任务，回收资源、检测连接有效性等。<br/>
     * 如果为负数，则不运行逐出线程
     */
    private long timeBetweenEvictionRunsMillis = 30_000L;

    /**
     * 在后台对象清理的时候，每次抽出多少个资源进行检测。<br/>
     */
    private int numTestsPerEvictionRun = 4;

    /**
     * 连接池中连接，在时间范围内，只有达到 minIdle 当前连接数目,就会判断当前连接是否有效<br/>
     * 注意: testWhileIdle 为 true 时有效。
     */
    private long minEvictableIdleTimeMillis = 30_000L;

    /**
     * 等待关闭空闲连接逐出程序-最长时间-10秒
     */
    private long evictorShutdownTimeoutMillis = 10_000;

}
