/*
 * Formats log messages with MessageFormat, wraps each argument in square brackets, and appends the
 * result of TracerUtil.get() in brackets to every message. Each method with arguments first passes
 * them through processParams, then formats, then adds the trace value in addUniqueId. The debug,
 * info and monitor methods skip formatting when their level is off, while warn and error always
 * format. The monitor method writes to the shared logger named "monitor" instead of a
 * caller-supplied one.
 */
package cn.com.eldevan.wings.util;

import cn.com.eldevan.wings.util.enums.BaseEnum;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
  * @ClassName LoggerUtil.java
  * @Description 打印日志
 */
@SuppressWarnings("all")
public final class LoggerUtil {

	private LoggerUtil() {
	}

	private static Logger monitorLogger = LoggerFactory.getLogger("monitor");

	public static void debug(Logger logger, String template, Object... parameters) {
		processParams(parameters);

		// processParams has already run before this check, so arguments are converted even when
		// debug is off.
		if (logger.isDebugEnabled()) {
			final String msg = addUniqueId(MessageFormat.format(template, parameters));

			logger.debug(msg);
		}
	}

	/**
	 * 
	 * 监控日志打印. <br/>
	 *
	 * @param template
	 * @param parameters
	 */
	public static void monitor(String template, Object... parameters) {
		processParams(parameters);

		if (monitorLogger.isInfoEnabled()) {
			final String msg = addUniqueId(MessageFormat.format(template, parameters));
			monitorLogger.info(msg);
		}
	}

	public static void info(Logger logger, String template, Object... parameters) {
		processParams(parameters);

		if (logger.isInfoEnabled()) {
			final String msg = addUniqueId(MessageFormat.format(template, parameters));

			logger.info(msg);
		}
	}

	/**
	 * There is no MessageFormat step here, so braces and single quotes in the template are logged
	 * literally.
	 */
	public static void info(Logger logger, String template) {
		if (logger.isInfoEnabled()) {
			final String msg = addUniqueId(template);

			logger.info(msg);
		}
	}

	/**
	 * Rewrites the array in place: a BaseEnum becomes its getMsg() text, then every element
	 * becomes "[value]", so "user {0}" with "bob" logs "user [bob]". A caller passing its own
	 * array sees these changes afterwards; the example class passes clones.
	 */
	private static void processParams(Object[] parameters) {
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i] instanceof BaseEnum) {
				BaseEnum baseEnum = (BaseEnum) parameters[i];
				parameters[i] = baseEnum.getMsg();
			}

			parameters[i] = String.format("[%s]", parameters[i]);
		}
	}

	public static void warn(Logger logger, String template, Object... parameters) {
		processParams(parameters);

		final String msg = addUniqueId(MessageFormat.format(template, parameters));

		logger.warn(msg);
	}

	public static void warn(Throwable e, Logger logger, String template, Object... parameters) {
		processParams(parameters);

		final String msg = addUniqueId(MessageFormat.format(template, parameters));

		logger.warn(msg, e);
	}

	public static void error(Throwable e, Logger logger, String template, Object... parameters) {
		processParams(parameters);

		final String msg = addUniqueId(MessageFormat.format(template, parameters));

		logger.error(msg, e);
	}

	public static void error(Logger logger, String template, Object... parameters) {
		processParams(parameters);

		final String msg = addUniqueId(MessageFormat.format(template, parameters));

		logger.error(msg);
	}

	public static void error(Logger logger, String template) {
		final String msg = addUniqueId(template);

		logger.error(msg);
	}

	private static String addUniqueId(String msg) {
		StringBuilder sb = new StringBuilder();

		sb.append(msg);
		// A null trace value is appended as the text null.
		sb.append("[").append(TracerUtil.get()).append("]");

		return sb.toString();
	}
}
