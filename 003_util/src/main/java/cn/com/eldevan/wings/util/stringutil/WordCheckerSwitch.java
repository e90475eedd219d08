/*
 * Drives two WordCheckers in turn. The start checker a is fed until it matches, then the end
 * checker b until it matches, then back again, so spans may repeat but never nest. The answers are
 * WAIT or START while seeking the start string, and GO_ON or END inside a span. Characters of a
 * partly matched end string come back as GO_ON.
 */
package cn.com.eldevan.wings.util.stringutil;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * <dl>
 * <dt><b>Title:</b></dt>
 * <dd>统计开始/结束字符串的两个开关</dd>
 * </dl>
 */
public class WordCheckerSwitch {
	//wait:需要处理  start:开始截取  go_on:截取中 end:结束截取
	public static final String WAIT = "wait";
	public static final String START = "start";
	public static final String GO_ON = "go_on";
	public static final String END = "end";
	
	private String startWord = "";
	private String endWord = "";
	private WordChecker a = null;
    private WordChecker b = null;
    private boolean aIsOn = true;
    private boolean bIsOn = false;
    
    public WordCheckerSwitch(String startWord,String endWord) {
    	this.startWord = startWord;
    	this.endWord = endWord;
        a = new WordChecker(startWord);
        b = new WordChecker(endWord);
    }
    
    public String swallow(char c) {
        if (aIsOn) {
            String aSays = a.swallow(c);
            if (StringUtils.equals(aSays, WordChecker.BINGO)) {
                switchOnOff();
                return START;
            }
            return WAIT;
        } else {
            String bSays = b.swallow(c);
            if (StringUtils.equals(bSays, WordChecker.BINGO)) {
                switchOnOff();
                return END;
            }
            return GO_ON;
        }

    }

    private void switchOnOff() {
        this.bIsOn = !bIsOn;
        this.aIsOn = !aIsOn;
    }

	/**
	 * True while the switch is still seeking a start string.
	 */
	public boolean isaIsOn() {
		return aIsOn;
	}
}
