package cn.com.eldevan.wings.util.enums;

/**
  * @ClassName BaseEnum
  * @Description 枚举基类
 */
public interface BaseEnum {
	int getCode();

	/**
	 * LoggerUtil prints this text in place of any BaseEnum passed as a log parameter.
	 */
	String getMsg();
}
