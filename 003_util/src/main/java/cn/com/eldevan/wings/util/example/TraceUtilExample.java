package cn.com.eldevan.wings.util.example;

import cn.com.eldevan.wings.util.TracerUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * @ClassName :TraceUtilExample.java
 */
public class TraceUtilExample {

    /**
     * @param request 客户端的httpRequest请求
     * @return java.lang.String
     * @Description 获取客户端IP地址
     * @Method getIpAddressExample
     */
    public static String getIpAddressExample(HttpServletRequest request) {
        // Passes straight through to TracerUtil.getIpAddress.
        return TracerUtil.getIpAddress(request);
    }

    /**
     * @return java.lang.String
     * @Description 获取当前链路追踪标识
     * @Method getExample
     */
    public static String getExample() {
        // Returns the same trace id that LoggerUtil appends to every message.
        return TracerUtil.get();
    }

}
