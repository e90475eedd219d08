/*
 * Matches one target word fed a character at a time, keeping the matched prefix in swallowed and
 * its length in index. It answers WRONG, GO_ON or BINGO and resets itself after a full match. The
 * word must be non-empty because target[0] is always read.
 */
package cn.com.eldevan.wings.util.stringutil;

import java.util.Arrays;

import org.apache.commons.lang3.CharUtils;

/**
 * 逐字符匹配目标字符串
 */
public class WordChecker {

    private char[] target;
    private char[] swallowed;
    private int index = 0;
    public static final String GO_ON = "go_on";
    public static final String WRONG = "wrong";
    public static final String BINGO = "bingo";

    public WordChecker(String word) {
        target = word.toCharArray();
        swallowed = new char[target.length];
    }

    public String swallow(char c) {
        // 第一个字符
        if (index == 0 && CharUtils.compare(target[0], c) != 0) {
            return WRONG;
        }
        swallowed[index] = c;
        for (int i = 0; i < index + 1; i++) {
            if (CharUtils.compare(target[i], swallowed[i]) != 0) {
                // 已匹配的字符（第一个除外）和当前字符可能是目标串新的开头，重新匹配
                char[] rest = Arrays.copyOfRange(swallowed, 1, index + 1);
                cleanUp();
                String says = WRONG;
                for (char r : rest) {
                    says = swallow(r);
                }
                return says;
            }
        }
        // 长度
        if (index + 1 < target.length) {
            index++;
            return GO_ON;
        } else {
            cleanUp();
            return BINGO;
        }
    }

    public void cleanUp() {
        swallowed = new char[target.length];
        index = 0;
    }
}
