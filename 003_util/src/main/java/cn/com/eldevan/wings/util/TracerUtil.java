/*
 * Gives the current thread a trace id stored in the SLF4J MDC, creating one on first use. It also
 * picks a client IP from proxy headers, falling back to the socket's remote address.
 */
package cn.com.eldevan.wings.util;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;

/**
  * @ClassName TracerUtil.java
  * @Description 链路追踪标识与客户端IP
 */
public final class TracerUtil {

    public static final String TRACE_ID = "traceId";

    private static final String UNKNOWN = "unknown";

    private static final String[] IP_HEADERS = {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP"};

    private TracerUtil() {
    }

    /**
     * 获取当前线程的链路追踪标识，没有时生成一个新的
     *
     * @return traceId
     */
    public static String get() {
        String traceId = MDC.get(TRACE_ID);
        if (StringUtils.isEmpty(traceId)) {
            // A random UUID with hyphens removed, 32 hex characters; once stored in the MDC, later
            // calls on this thread return it until the MDC is cleared.
            traceId = UUID.randomUUID().toString().replace("-", "");
            MDC.put(TRACE_ID, traceId);
        }
        return traceId;
    }

    /**
     * 获取客户端IP地址，经过代理时取第一个地址
     *
     * @param request 客户端的httpRequest请求
     * @return IP地址
     */
    public static String getIpAddress(HttpServletRequest request) {
        // Headers are tried in array order, and the first value that is non-empty and not
        // "unknown" in any letter case wins.
        for (String header : IP_HEADERS) {
            String ip = request.getHeader(header);
            if (StringUtils.isNotEmpty(ip) && !UNKNOWN.equalsIgnoreCase(ip)) {
                return ip.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }
}
