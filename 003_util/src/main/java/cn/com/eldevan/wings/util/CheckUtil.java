/*
 * Static argument checks that throw on bad input instead of returning a flag. notNull and notBlank
 * raise CheckException, while the suffix checks and checkMethodParameters raise
 * IllegalArgumentException. Each suffix check tests membership in one of three fixed lists built
 * from the string constants, and its error message prints the whole allowed list.
 */
package cn.com.eldevan.wings.util;

import cn.com.eldevan.wings.util.example.CheckException;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
  * @ClassName CheckUtil.java
  * @Decription 参数校验
 */
public class CheckUtil {
    // 构造方法
    private CheckUtil() {
    }

    // 文件上传：合法的后缀
    public static final String JPG = ".jpg";
    public static final String PNG = ".png";
    public static final String ZIP = ".zip";
    public static final String IPA = ".ipa";
    public static final String APK = ".apk";
    public static final String SVG = ".svg";
    public static final String GIF = ".gif";
    public static final String AVI = ".avi";
    public static final String WMV = ".wmv";
    public static final String MP4 = ".mp4";
    public static final String RM = ".rm";
    public static final String RMVB = ".rmvb";
    public static final String MKV = ".mkv";

    // Java 测试用例上传：合法的后缀
    public static final String JAVA = ".java";
    public static final String PROPERTIES = ".properties";
    public static final String XML = ".xml";
    public static final String NONE = "NONE";

    /**
     * Membership uses String.equals, so a suffix must include the leading dot and match case
     * exactly: ".png" passes, while "png" or ".PNG" fails.
     */
    public static final List<String> LEGAL_SUFFIX = Arrays.asList(JPG, PNG, ZIP, IPA, APK, SVG, GIF, AVI, WMV, MP4, RM,
            RMVB, MKV);

    public static final List<String> JAVA_SUFFIX = Arrays.asList(JAVA, PROPERTIES, XML);

    /**
     * Same entries as JAVA_SUFFIX plus the literal word NONE, which checkJavaAndNone accepts as a
     * suffix value.
     */
    public static final List<String> JAVA_NONE_SUFFIX = Arrays.asList(JAVA, PROPERTIES, XML, NONE);

    /**
     * 校验对象不能为NULL
     *
     * @param instanceName
     * @param instance
     */
    public static void notNull(String instanceName, Object instance) {
        if (instance == null) {
            throw new CheckException("对象： " + instanceName + " 不能为NULL");
        }
    }

    /**
     * 校验不能为空字符串
     *
     * @param propertyName
     * @param propertyValue
     */
    public static void notBlank(String propertyName, String propertyValue) {
        // StringUtils.isBlank treats null, "" and whitespace-only text such as "  " as blank, so
        // all three throw.
        if (StringUtils.isBlank(propertyValue)) {
            throw new CheckException("字段： " + propertyName + " 不能为空");
        }
    }

    /**
     * 检查文件后缀
     *
     * @param suffix
     */
    public static void checkImg(String suffix) {
        // A null suffix is not in the list, so it also throws.
        if (!LEGAL_SUFFIX.contains(suffix)) {
            throw new IllegalArgumentException("上传的文件必须符合文件后缀要求，合法的文件后缀为:" + LEGAL_SUFFIX.toString());
        }
    }

    /**
     * Java语言编写测试用例时的文件后缀
     * @param suffix
     */
    public static void checkJavaAndNone(String suffix) {
        if (!JAVA_NONE_SUFFIX.contains(suffix)) {
            throw new IllegalArgumentException("上传的文件必须符合文件后缀要求，合法的文件后缀为:" + JAVA_NONE_SUFFIX.toString());
        }
    }

    /**
     * Java语言测试代码时的文件后缀
     * @param suffix
     */
    public static void checkJava(String suffix) {
        if (!JAVA_SUFFIX.contains(suffix)) {
            throw new IllegalArgumentException("上传的文件必须符合文件后缀要求，合法的文件后缀为:" + JAVA_SUFFIX.toString());
        }
    }

    public static void checkMethodParameters(Object ... paras){

        // The exception propagates out of forEach, so checking stops at the first bad parameter;
        // calling with a null array itself fails in Arrays.stream with NullPointerException.
        Arrays.stream(paras).forEach(para ->{

            // Only null and the empty string count as missing: unlike notBlank, a whitespace
            // string such as " " passes, and any non-null non-String value passes.
            boolean illegal = Objects.isNull(para) || (para instanceof  String && ((String)para).isEmpty());

            if(illegal){
                throw new IllegalArgumentException("Method Parameters is Empty!");
            }

        });
    }

}
