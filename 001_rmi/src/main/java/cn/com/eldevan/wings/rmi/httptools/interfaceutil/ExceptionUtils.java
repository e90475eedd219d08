/*
 * Provides static handlers with the parameter list Sentinel's RestTemplate support expects for
 * block and fallback callbacks. Both build one message, log it with the exception type, and return
 * it inside a SentinelClientHttpResponse in place of a real response.
 */
package cn.com.eldevan.wings.rmi.httptools.interfaceutil;

import cn.com.eldevan.wings.rmi.httptools.config.PressureFlagConfig;
import cn.com.eldevan.wings.util.LoggerUtil;
import com.alibaba.csp.sentinel.slots.block.BlockException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.alibaba.sentinel.rest.SentinelClientHttpResponse;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;

/**
 * 全链路异常处理：Sentinel限流与降级时的应答
 */
public class ExceptionUtils {

    private static Logger logger = LoggerFactory.getLogger(ExceptionUtils.class);

    private PressureFlagConfig pressureFlagConfig;

    public ExceptionUtils(PressureFlagConfig pressureFlagConfig) {
        this.pressureFlagConfig = pressureFlagConfig;
    }

    /**
     * 被限流等规则拦截
     */
    public static SentinelClientHttpResponse handleBlock(HttpRequest request, byte[] body,
            ClientHttpRequestExecution execution, BlockException ex) {
        // body and execution are ignored, so the downstream request is never sent once Sentinel
        // blocks it.
        return respond("blocked", request, ex);
    }

    /**
     * 被降级
     */
    public static SentinelClientHttpResponse handleFallback(HttpRequest request, byte[] body,
            ClientHttpRequestExecution execution, BlockException ex) {
        // Same path as handleBlock; only the word placed in the message differs.
        return respond("degraded", request, ex);
    }

    private static SentinelClientHttpResponse respond(String what, HttpRequest request, BlockException ex) {
        // Example: a blocked GET for URI /orders gives "Request GET /orders is blocked by
        // Sentinel".
        String message = "Request " + request.getMethod() + " " + request.getURI() + " is " + what + " by Sentinel";
        // Only the exception's simple class name, such as FlowException, is logged, not its stack
        // trace.
        LoggerUtil.warn(logger, "{0}: {1}", message, ex.getClass().getSimpleName());
        return new SentinelClientHttpResponse(message);
    }
}
