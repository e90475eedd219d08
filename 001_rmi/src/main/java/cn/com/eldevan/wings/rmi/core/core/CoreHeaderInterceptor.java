/*
 * Adds an env header carrying a blue-green flag to outgoing RestTemplate requests when the switch
 * is on. Per-request values apply only after initHystrixRequestContext has run on the calling
 * thread. Otherwise intercept reads both the switch and the flag from RmiGrayConfigCenter, which
 * setRmiGrayConfigCenter must supply before any call made outside a request context.
 */
package cn.com.eldevan.wings.rmi.core.core;

import cn.com.eldevan.wings.rmi.core.config.RmiGrayConfigCenter;
import com.netflix.hystrix.strategy.concurrency.HystrixRequestContext;
import com.netflix.hystrix.strategy.concurrency.HystrixRequestVariableDefault;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * 把请求上下文中的蓝绿标记放入下游请求的env请求头
 */
public class CoreHeaderInterceptor implements ClientHttpRequestInterceptor {

    public static final String HEADER_ENV = "env";

    /**
     * Request variables keep a separate value per HystrixRequestContext, so requests on different
     * threads do not see each other's flag or switch.
     */
    private final HystrixRequestVariableDefault<String> flag = new HystrixRequestVariableDefault<>();

    private final HystrixRequestVariableDefault<Boolean> bgSwitch = new HystrixRequestVariableDefault<>();

    private RmiGrayConfigCenter rmiGrayConfigCenter;

    public void setRmiGrayConfigCenter(RmiGrayConfigCenter rmiGrayConfigCenter) {
        this.rmiGrayConfigCenter = rmiGrayConfigCenter;
    }

    /**
     * 为当前线程的请求初始化上下文，保存蓝绿标记与开关
     */
    public void initHystrixRequestContext(String unused, String flag, boolean bgSwitch) {
        // The context must exist before the variables are set, because a request variable has
        // nowhere to store its value without one; calling this again replaces the thread's current
        // context with a fresh one.
        HystrixRequestContext.initializeContext();
        this.flag.set(flag);
        this.bgSwitch.set(bgSwitch);
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        // 不在请求上下文中时使用配置中心的标记
        boolean inRequest = HystrixRequestContext.isCurrentThreadInitialized();
        // Switch and flag always come from the same source: with a context whose switch is false,
        // no header is added even if the config center's switch is true.
        boolean switchOn = inRequest ? bgSwitch.get() : rmiGrayConfigCenter.getBgSwitch();
        if (switchOn) {
            // add appends, so an env header already on the request would end up with a second
            // value.
            request.getHeaders().add(HEADER_ENV, inRequest ? flag.get() : rmiGrayConfigCenter.getProFlag());
        }
        return execution.execute(request, body);
    }
}
