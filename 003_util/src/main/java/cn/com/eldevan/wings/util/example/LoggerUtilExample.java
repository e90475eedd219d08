package cn.com.eldevan.wings.util.example;

import cn.com.eldevan.wings.util.LoggerUtil;

import org.slf4j.Logger;

/**
 * @ClassName LoggerUtilExample.java
 */
public class LoggerUtilExample {

    /**
     * All methods share this array. Each passes a clone because LoggerUtil.processParams rewrites
     * elements in place, and cloning keeps the brackets off the shared entries.
     */
    private static final Object[] array = new Object[2];

    /**
     * @param logger      记录日志的类
     * @param template    打印的消息带参数
     * @param parameters  传入的参数
     * @return void
     * @Description 打印info日志，template为带参的msg信息，template中的{0}，{1}... 对应了parameters中的所有参数
     * @Method infoParamsExample
     */
    public static void infoParamsExample(Logger logger, String template, Object... parameters) {
        // The incoming template and parameters are ignored and this fixed text is used. The output
        // reads 打印日志类为[LoggerUtilExample],方法为[infoParamsExample] followed by the bracketed trace
        // id.
        template = "打印日志类为{0},方法为{1}";
        array[0] = "LoggerUtilExample";
        array[1] = "infoParamsExample";

        LoggerUtil.info(logger, template, array.clone());
    }

    /**
     * @param logger        记录日志的类
     * @param template      打印的消息
     * @return void
     * @Description 打印info日志，无带参的msg信息
     * @Method infoParamsExample
     */
    public static void infoParamsExample(Logger logger, String template) {
        // With no parameters the template is logged as-is and only the trace id is appended.
        template = "打印日志类为LoggerUtilExample,方法为infoParamsExample";
        LoggerUtil.info(logger, template);
    }

    /**
     * @param logger     记录日志的类
     * @param template   打印的消息带参数
     * @param parameters 传入的参数
     * @return void
     * @Description 打印warn日志，无Throwable参数
     * @Method warnNoThrowableExample
     */
    public static void warnNoThrowableExample(Logger logger, String template, Object... parameters) {
        template = "打印日志类为{0},方法为{1}";
        array[0] = "LoggerUtilExample";
        array[1] = "infoParamsExample";

        LoggerUtil.warn(logger, template, array.clone());
    }

    /**
     * @param e          异常信息
     * @param logger     记录日志的类
     * @param template   打印的消息带参数
     * @param parameters 传入的参数
     * @return void
     * @Description 打印warn日志，有Throwable参数
     * @Method warnThrowableExample
     */
    public static void warnThrowableExample(Throwable e, Logger logger, String template, Object... parameters) {
        template = "打印日志类为{0},方法为{1}";
        array[0] = "LoggerUtilExample";
        array[1] = "infoParamsExample";

        // Passing the throwable logs its stack trace after the message.
        LoggerUtil.warn(e, logger, template, array.clone());
    }

    /**
     * @param e          异常信息
     * @param logger     记录日志的类
     * @param template   打印的消息带参数
     * @param parameters 传入的参数
     * @return void
     * @Description 打印error日志，有Throwable参数，有带参的msg信息
     * @Method errorThrowableParamExample
     */
    public static void errorThrowableParamExample(Throwable e, Logger logger, String template, Object... parameters) {
        template = "打印日志类为{0},方法为{1}";
        array[0] = "LoggerUtilExample";
        array[1] = "infoParamsExample";

        // Same message format as the warn examples, logged at error level with the stack trace.
        LoggerUtil.error(e, logger, template, array.clone());
    }

    /**
     * @param logger     记录日志的类
     * @param template   打印的消息带参数
     * @param parameters 传入的参数
     * @return void
     * @Description 打印error日志，无Throwable参数，有带参的msg信息
     * @Method errorNoThrowableParamExample
     */
    public static void errorNoThrowableParamExample(Logger logger, String template, Object... parameters) {
        template = "打印日志类为{0},方法为{1}";
        array[0] = "LoggerUtilExample";
        array[1] = "infoParamsExample";

        LoggerUtil.error(logger, template, array.clone());
    }

    /**
     * @param logger     记录日志的类
     * @param template   打印的消息
     * @return void
     * @Description 打印error日志，无Throwable参数，无带参的msg信息
     * @Method errorNoThrowableNoParamExample
     */
    public static void errorNoThrowableNoParamExample(Logger logger, String template) {
        template = "打印日志类为LoggerUtilExample,方法为infoParamsExample";

        // This text skips MessageFormat, so any braces would print literally.
        LoggerUtil.error(logger, template);
    }
}
