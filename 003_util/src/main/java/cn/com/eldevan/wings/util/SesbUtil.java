/*
 * Builds HTTP header maps for ESB calls, each carrying a freshly generated transaction number from
 * tranNo. newUaaHeaders and newSESBHeaders both delegate to headersMap and so return the same
 * header set; newJsonHeaders sets only Content-Type.
 */
package cn.com.eldevan.wings.util;

import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Random;

/**
  * @ClassName SesbUtil.java
  * @Description 访问ESB时header构建
 */
public class SesbUtil {
    private SesbUtil() {
    }

    private static final int RANDOM_DIGITS = 6;

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";

    private static Random random = new Random();

    /**
     * 交易流水号：时间戳加6位随机数
     */
    public static String tranNo() {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared between threads. The 17-character timestamp plus six digits from 0 to 9 gives a
        // 23-character number.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String time = sdf.format(System.currentTimeMillis());

        StringBuilder transNo = new StringBuilder(time);

        // Calls within the same millisecond differ only in these random digits.
        for (int i = 0; i < RANDOM_DIGITS; i++) {
            transNo.append(random.nextInt(10));
        }

        return transNo.toString();
    }

    public static Map<String, String> newUaaHeaders(String oriSys, String route) {
        return headersMap(oriSys, route);
    }

    public static Map<String, String> newSESBHeaders(String oriSys, String route) {
        return headersMap(oriSys, route);
    }

    /**
     * 构建ESB访问headers
     *
     * @param oriSys
     * @param route
     */
    private static Map<String, String> headersMap(String oriSys, String route) {
        // Each call returns a new mutable map, so a caller may add headers without affecting other
        // callers.
        Map<String, String> headers = Maps.newHashMap();

        headers.put(CONTENT_TYPE, APPLICATION_JSON);
        headers.put("ESB-ORISYS", oriSys);
        headers.put("ESB-TRANNO", tranNo());
        headers.put("ESB-SIGNATURE", "");
        headers.put("ESB-BRANCHNO", "000000");
        headers.put("ESB-ROUTE", route);

        return headers;
    }

    public static Map<String, String> newJsonHeaders() {
        Map<String, String> headers = Maps.newHashMap();

        headers.put(CONTENT_TYPE, APPLICATION_JSON);

        return headers;
    }
}
