/*
 * Returns the top-level, semicolon-ended statements of a class body. The text between the first
 * '{' and the last '}' has every nested brace block removed, while the text before each block is
 * kept. What remains is split on ';', stripped of any leading parenthesized prefix that no '='
 * precedes, trimmed, and filtered of empties.
 */
package cn.com.eldevan.wings.util.stringutil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberVariableChecker {
	public static final String FILE_CONTENT_IS_NULL = "File content is null";
	public static final String FILE_CONTENT_IS_NOT_LEGAL = "File content is not legal";

	private static Logger logger = LoggerFactory.getLogger(MemberVariableChecker.class);

	private static final char STRING_LEFT_CURLY_BRACES = '{';
	private static final char STRING_RIGHT_CURLY_BRACES = '}';
	private static final String STRING_RIGHT_BRACKET = ")";

	/**
	 * <p>Description:[获取源码中的成员变量]</p>
	 * <p>获取源码中的成员变量</p>
	 * @param content 源码内容
	 * @return List<String> 成员变量集合
	 */
	public static List<String> getMemberVariable(String content) {
		// Empty content, or content lacking either brace, yields null rather than an empty list.
		if (StringUtils.isEmpty(content)) {
			logger.warn(FILE_CONTENT_IS_NULL);
			return null;
		}
		if (content.indexOf(STRING_LEFT_CURLY_BRACES) == -1
				|| content.lastIndexOf(STRING_RIGHT_CURLY_BRACES) == -1) {
			logger.warn(FILE_CONTENT_IS_NOT_LEGAL);
			return null;
		}
		String memberStr = content.substring(content.indexOf(STRING_LEFT_CURLY_BRACES) + 1,
				content.lastIndexOf(STRING_RIGHT_CURLY_BRACES));
		// 用栈去掉嵌套代码块的内容，只保留最外层的文本
		List<String> stackList = new ArrayList<>();
		StringBuilder builder = new StringBuilder();
        for (int i = 0; i < memberStr.length(); i++) {
        	char c = memberStr.charAt(i);
        	if (c != STRING_LEFT_CURLY_BRACES && c != STRING_RIGHT_CURLY_BRACES) {
        		builder.append(c);
        	} else {
				// The text gathered before a '{' is pushed ahead of the "{" marker, so a method
				// signature survives while its body does not.
				if (c == STRING_LEFT_CURLY_BRACES) {
					stackList.add(builder.toString());
					stackList.add(String.valueOf(c));
					builder.delete(0, builder.length());
				} else {
					// A '}' with no open marker in the stack is ignored.
					if (!stackList.contains(String.valueOf(STRING_LEFT_CURLY_BRACES))) {
						continue;
					}
					// On '}' every item above the nearest "{" marker came from inner blocks and is
					// popped together with the marker, and the builder, holding the block's own
					// text, is cleared. Example: "int a; void f() { int b; }" keeps "int a; void
					// f() " and drops " int b; ".
					String lastItem = stackList.get(stackList.size() - 1);
					if (!lastItem.contains(String.valueOf(STRING_LEFT_CURLY_BRACES))) {
						while (true) {
							lastItem = stackList.get(stackList.size() - 1);
							if (lastItem.contains(String.valueOf(STRING_LEFT_CURLY_BRACES))) {
								break;
							}
							stackList.remove(stackList.size() - 1);
						}
						stackList.remove(stackList.size() - 1);
						builder.delete(0, builder.length());
					} else {
						stackList.remove(stackList.size() - 1);
						builder.delete(0, builder.length());
					}
				}
			}      
		}
		// Text after the last closing brace is kept as a final item.
		stackList.add(builder.toString());
		List<String> memberList = new ArrayList<>();
		if (stackList != null) {
			for (String subStr : stackList) {
				// Items with no ';' are skipped entirely.
				if (subStr.contains(";")) {
					String[] parts = subStr.split(";");
					for (int i = 0; i < parts.length; i++) {
						String name = parts[i];
						// So "@Id(x) Foo foo" becomes "Foo foo", and " void f() " becomes empty
						// and is dropped, while "int x = g(1)" stays whole because '=' comes
						// before '('.
						if (name.contains(STRING_RIGHT_BRACKET) && !StringUtils.substringBefore(name, "(").contains("=")) {
							name = name.substring(name.lastIndexOf(STRING_RIGHT_BRACKET) + 1);
						}
						name = name.trim();
						if (!StringUtils.isEmpty(name)) {
							memberList.add(name);
						}
					}
				}
			}
		}
		return memberList;
	}

}
