/*
 * String helpers built on WordCheckerSwitch, which labels each input character by whether the scan
 * is seeking the start string, has just completed it, is inside a span, or has just completed the
 * end string. getSubStringBetweenAAndB collects the text of each span, and
 * deleteSubStringBetweenAAndB copies everything outside the spans. Both check their arguments
 * through paramValidator. deleteFromSubStr cuts at the first separator, and strAllNotEmpty backs
 * the empty-argument checks.
 */
package cn.com.eldevan.wings.util.stringutil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class WingsStringUtil {

    public static final String SEARCH_SEQ = "*";
    public static final String STRING_CHARACTER = "包含特殊字符" + SEARCH_SEQ;
    public static final String PARAM_COULD_NOT_BE_EMPTY = "param could not be empty!";

    private WingsStringUtil() {
    }

    /**
     * <p>
     * Description:[获取开始串与结束串之间的所有子串]
     * </p>
     * 
     * @param input 字符串
     * @param startStr 开始串
     * @param endStr 结束串
     * @param trim true:去除子串首尾空白 false:不去除
     * @return List<String> 子串集合
     */
    public static List<String> getSubStringBetweenAAndB(String input, String startStr,
            String endStr, boolean trim) throws IllegalArgumentException {
        // 参数验证
        paramValidator(input, startStr, endStr);
        // By here paramValidator has thrown unless input contains both strings and all three are
        // non-empty.
        List<String> result = new ArrayList<String>();
        char[] chars = input.toCharArray();
        WordCheckerSwitch wordCheckerSwitch = new WordCheckerSwitch(startStr, endStr);
        StringBuilder sub = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            String switchSays = wordCheckerSwitch.swallow(chars[i]);
            switch (switchSays) {
            // The start string and the characters before it are never collected.
            case WordCheckerSwitch.START:
                break;
            case WordCheckerSwitch.GO_ON:
                sub.append(chars[i]);
                break;
            // The end string's leading characters arrived as GO_ON before END fired on its last
            // one. Example: "a<<bc>>d" with "<<" and ">>" builds "bc>", and the cut leaves "bc".
            case WordCheckerSwitch.END:
                // 去掉已追加的结束串前缀字符
                sub.delete(sub.length() - (endStr.length() - 1), sub.length());
                String subStr = sub.toString();
                if (trim) {
                    subStr = StringUtils.trim(subStr);
                }
                result.add(subStr);
                sub.delete(0, sub.length());
                break;
            default:
                break;
            }
        }
        return result;
    }

    /**
     * <p>
     * Description:[删除开始串与结束串（含）之间的内容]
     * </p>
     * 
     * @param input 字符串
     * @param startStr 开始串
     * @param endStr 结束串
     * @return String 删除后的字符串
     */
    public static String deleteSubStringBetweenAAndB(String input, String startStr, String endStr)
            throws IllegalArgumentException {
        // 判断输入是否为空
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        // 不包含开始串或结束串
        boolean mustContainsAB = input.contains(startStr) && input.contains(endStr);
        // A missing marker returns input unchanged here, whereas getSubStringBetweenAAndB throws.
        if (!mustContainsAB) {
            return input;
        }
        // 参数验证
        paramValidator(input, startStr, endStr);
        char[] chars = input.toCharArray();
        // 使用开关处理
        WordCheckerSwitch wordCheckerSwitch = new WordCheckerSwitch(startStr, endStr);
        StringBuilder result = new StringBuilder();
        boolean start = false;
        for (int i = 0; i < chars.length; i++) {
            String switchSays = wordCheckerSwitch.swallow(chars[i]);
            switch (switchSays) {
            // The start string's earlier characters were appended as WAIT, so appending the
            // current one and cutting startStr.length() characters removes the whole marker.
            // Example: "a<<b>>c" holds "a" after START and ends as "ac".
            case WordCheckerSwitch.START:
                start = true;
                result.append(chars[i]);
                result.delete(result.length() - startStr.length(), result.length());
                break;
            case WordCheckerSwitch.GO_ON:
                if (!start) {
                    result.append(chars[i]);
                }
                break;
            // After END the switch seeks a new start string, so the following text returns as WAIT
            // and is kept. A start string with no later end string drops the rest of the input.
            case WordCheckerSwitch.END:
                start = false;
                break;
            case WordCheckerSwitch.WAIT:
                result.append(chars[i]);
                break;
            default:
                break;
            }
        }
        return result.toString();
    }

    // 参数验证
    private static void paramValidator(String input, String startStr, String endStr) {
        // 不包含开始串或结束串
        boolean mustContainsAB = input.contains(startStr) && input.contains(endStr);
        // The containment check runs first, so an empty start or end string passes it, since every
        // string contains "". It is then caught by the non-empty check.
        if (!mustContainsAB) {
            throw new IllegalArgumentException("input must contains a and b!");
        }
        // 验证一下入参不能为空
        if (!strAllNotEmpty(input, startStr, endStr)) {
            throw new IllegalArgumentException(PARAM_COULD_NOT_BE_EMPTY);
        }
    }

    /**
     * <p>
     * Description:[截取分隔串第一次出现之前的内容]
     * </p>
     * 
     * @param input 字符串
     * @param separator 分隔串
     * @return String 分隔串之前的内容
     */
    public static String deleteFromSubStr(String input, String separator) {
        // 判断输入是否为空
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        // 包含"*"验证
        if (StringUtils.contains(separator, SEARCH_SEQ)) {
            throw new IllegalArgumentException(STRING_CHARACTER);
        }
        // 不能为null
        if (!strAllNotEmpty(input, separator)) {
            throw new IllegalArgumentException(PARAM_COULD_NOT_BE_EMPTY);
        }
        // 分隔串按原文匹配，不作正则
        String[] result = input.split(Pattern.quote(separator));
        // split drops trailing empty strings, so an input made only of separators, such as "ab"
        // split on "ab", gives an empty array. A separator at the very start gives "" from
        // result[0].
        if (result.length == 0) {
            return "";
        }
        return result[0];
    }

    // 多个串都必须非空
    private static boolean strAllNotEmpty(String... values) {
        // Returns false at the first null or empty value; with no values it returns true.
        for (int i = 0; i < values.length; i++) {
            if (StringUtils.isEmpty(values[i])) {
                return false;
            }
        }
        return true;
    }
}
