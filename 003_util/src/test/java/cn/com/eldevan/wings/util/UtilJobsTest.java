/*
 * Unit tests for the util module's static helpers: argument checks, LoggerUtil message formatting
 * with the trace id, trace id and client address lookup, ESB header maps, bean copying with and
 * without type conversion, zipping a folder, scanning strings between markers and finding a
 * class's member variables. The fails helper turns a thrown RuntimeException into
 * "SimpleName:message", or null when nothing was thrown, so each assertion states its outcome in
 * one line. Tests share no state apart from the thread's MDC and the two loggers they attach an
 * appender to.
 */
package cn.com.eldevan.wings.util;

import cn.com.eldevan.wings.util.enums.BaseEnum;
import cn.com.eldevan.wings.util.example.CheckException;
import cn.com.eldevan.wings.util.example.ConverBeanExample;
import cn.com.eldevan.wings.util.example.LoggerUtilExample;
import cn.com.eldevan.wings.util.example.TraceUtilExample;
import cn.com.eldevan.wings.util.stringutil.MemberVariableChecker;
import cn.com.eldevan.wings.util.stringutil.WingsStringUtil;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import lombok.Data;
import net.lingala.zip4j.ZipFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.mock.web.MockHttpServletRequest;

import static org.junit.Assert.*;

public class UtilJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Its message "成功" is what LoggerUtil is expected to show for an enum parameter.
     */
    enum Status implements BaseEnum {
        OK;
        public int getCode() { return 0; }
        public String getMsg() { return "成功"; }
    }

    /**
     * age is the String "12" here but an Integer in Target, so the copies show whether type
     * conversion took place.
     */
    @Data
    public static class Source {
        private String name = "wings";
        private String age = "12";
    }

    @Data
    public static class Target {
        private String name;
        private Integer age;
    }

    /**
     * Catches only RuntimeException; a checked exception cannot come out of a Runnable, and an
     * Error still fails the test.
     */
    private static String fails(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            return e.getClass().getSimpleName() + ":" + e.getMessage();
        }
        return null;
    }

    @Test
    public void checksThrowNamingTheFieldAndAcceptOnlyTheirSuffixes() {
        // Messages name the field given; a value of only spaces counts as blank.
        assertEquals("CheckException:对象： user 不能为NULL", fails(() -> CheckUtil.notNull("user", null)));
        assertEquals("CheckException:字段： name 不能为空", fails(() -> CheckUtil.notBlank("name", " ")));
        assertNull(fails(() -> CheckUtil.checkImg(".png")));
        assertNotNull(fails(() -> CheckUtil.checkImg(".java")));
        assertNull(fails(() -> CheckUtil.checkJava(".xml")));
        // checkJava rejects CheckUtil.NONE while checkJavaAndNone accepts it.
        assertNotNull(fails(() -> CheckUtil.checkJava(CheckUtil.NONE)));
        assertNull(fails(() -> CheckUtil.checkJavaAndNone(CheckUtil.NONE)));
        assertNull(fails(() -> CheckUtil.checkMethodParameters("a", 1)));
        // checkMethodParameters fails on a null value and on a single empty-string argument.
        assertNotNull(fails(() -> CheckUtil.checkMethodParameters("a", null)));
        assertNotNull(fails(() -> CheckUtil.checkMethodParameters("")));
    }

    @Test
    public void loggerShowsParametersInBracketsAndTheTraceId() {
        // Cast to logback's Logger to attach an in-memory ListAppender; the same appender sits on
        // the monitor logger, so list positions follow call order across both.
        Logger logger = (Logger) LoggerFactory.getLogger("wings-test");
        Logger monitor = (Logger) LoggerFactory.getLogger("monitor");
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);
        monitor.addAppender(appender);
        // Read before logging; every message is expected to end with this id in brackets.
        String traceId = TracerUtil.get();

        // The message names the calling class and method, and the arguments passed do not show up
        // in it.
        LoggerUtilExample.infoParamsExample(logger, "", "ignored");
        // Each {n} is replaced by its parameter in brackets and an enum by its message: "{0} ->
        // {1}" with OK and 3 gives "[成功] -> [3]".
        LoggerUtil.warn(logger, "{0} -> {1}", Status.OK, 3);
        LoggerUtil.monitor("cost {0}", "5ms");

        assertEquals("打印日志类为[LoggerUtilExample],方法为[infoParamsExample][" + traceId + "]",
                appender.list.get(0).getFormattedMessage());
        assertEquals("[成功] -> [3][" + traceId + "]", appender.list.get(1).getFormattedMessage());
        assertEquals("monitor", appender.list.get(2).getLoggerName());
        assertEquals("cost [5ms][" + traceId + "]", appender.list.get(2).getFormattedMessage());
    }

    @Test
    public void traceIdStaysForTheThreadAndClientAddressFollowsProxies() {
        // With the MDC empty, getExample must make a new id, put it under "traceId", and
        // TracerUtil.get must then return that same id.
        MDC.clear();
        String traceId = TraceUtilExample.getExample();
        assertEquals(traceId, MDC.get("traceId"));
        assertEquals(traceId, TracerUtil.get());

        MockHttpServletRequest request = new MockHttpServletRequest();
        // Expected order: a usable X-Forwarded-For first, then Proxy-Client-IP, then
        // WL-Proxy-Client-IP, then the remote address; the value "unknown" is skipped.
        request.setRemoteAddr("remote");
        assertEquals("remote", TraceUtilExample.getIpAddressExample(request));
        request.addHeader("WL-Proxy-Client-IP", "weblogic");
        request.addHeader("X-Forwarded-For", "unknown");
        assertEquals("weblogic", TracerUtil.getIpAddress(request));
        request.addHeader("Proxy-Client-IP", "proxy");
        assertEquals("proxy", TracerUtil.getIpAddress(request));
        MockHttpServletRequest forwarded = new MockHttpServletRequest();
        forwarded.addHeader("X-Forwarded-For", "client, proxy1");
        // For a comma-separated X-Forwarded-For only the first address, the client, is kept.
        assertEquals("client", TracerUtil.getIpAddress(forwarded));
    }

    @Test
    public void esbHeadersCarryATwentyThreeDigitTransactionNumber() {
        Map<String, String> headers = SesbUtil.newSESBHeaders("SYS", "route-1");
        // The transaction number must be exactly 23 digits; the other headers echo the arguments.
        assertTrue(headers.get("ESB-TRANNO").matches("\\d{23}"));
        assertEquals("SYS", headers.get("ESB-ORISYS"));
        assertEquals("route-1", headers.get("ESB-ROUTE"));
        assertEquals("application/json", headers.get("Content-Type"));
        // The UAA map holds six headers and the JSON map only Content-Type.
        assertEquals(6, SesbUtil.newUaaHeaders("UAA", "r").size());
        assertEquals(1, SesbUtil.newJsonHeaders().size());
    }

    @Test
    public void beansAreCopiedWithAndWithoutConverter() {
        // With the converter, "12" becomes Integer 12; without it age stays null, since String and
        // Integer differ.
        Target converted = ConverBeanExample.copyBeanProperties(Source.class, Target.class, new Source(), true);
        assertEquals("wings", converted.getName());
        assertEquals(Integer.valueOf(12), converted.getAge());

        Target plain = ConverBeanExample.copyBeanProperties(Source.class, Target.class, new Source(), false);
        assertEquals("wings", plain.getName());
        assertNull(plain.getAge());

        // The two-argument form fills the given object and returns that same instance; the
        // three-argument form with true also converts age.
        Target given = new Target();
        assertSame(given, ConverBeanExample.copyBeanProperties(new Source(), given));
        assertEquals("wings", given.getName());
        assertNull(given.getAge());
        assertEquals(Integer.valueOf(12), ConverBeanExample.copyBeanProperties(new Source(), given, true).getAge());
    }

    @Test
    public void foldersAreZippedPlainAndWithPassword() throws Exception {
        File folder = tmp.newFolder("docs");
        Files.write(new File(folder, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));

        String plain = tmp.getRoot() + "/plain.zip";
        // The plain zip is not encrypted and stores entries under the folder name, e.g.
        // "docs/a.txt".
        assertTrue(ZipFileUtil.addZipDefault(plain, folder));
        assertFalse(new ZipFile(plain).isEncrypted());
        assertNotNull(new ZipFile(plain).getFileHeader("docs/a.txt"));

        String secret = tmp.getRoot() + "/secret.zip";
        // With a password, the archive is encrypted and opening it with that password gives back
        // the original text.
        assertTrue(ZipFileUtil.addZipEncrypt(secret, folder, "pwd"));
        ZipFile encrypted = new ZipFile(secret, "pwd".toCharArray());
        assertTrue(encrypted.isEncrypted());
        encrypted.extractAll(tmp.getRoot() + "/out");
        assertEquals("hello", new String(Files.readAllBytes(new File(tmp.getRoot(), "out/docs/a.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void stringsAreScannedBetweenStartAndEnd() {
        // Each marked part is returned; true trims the spaces, false keeps them as found.
        assertEquals(Arrays.asList("x", "y"), WingsStringUtil.getSubStringBetweenAAndB("a<<x>> b<< y >>", "<<", ">>", true));
        assertEquals(Arrays.asList(" y "), WingsStringUtil.getSubStringBetweenAAndB("<< y >>", "<<", ">>", false));
        // The markers are removed along with what lies between them; text with no markers comes
        // back unchanged.
        assertEquals("a b", WingsStringUtil.deleteSubStringBetweenAAndB("a/*x*/ b", "/*", "*/"));
        assertEquals("no marks", WingsStringUtil.deleteSubStringBetweenAAndB("no marks", "/*", "*/"));
        // Cuts from the first occurrence to the end; "." is matched as a plain character, so "a.b"
        // gives "a".
        assertEquals("int a; ", WingsStringUtil.deleteFromSubStr("int a; // note", "//"));
        assertEquals("a", WingsStringUtil.deleteFromSubStr("a.b", "."));
        // a failed partial match may begin the next one
        assertEquals(Arrays.asList("xe"), WingsStringUtil.getSubStringBetweenAAndB("aaabxeend", "aab", "end", false));
        assertEquals("k / v", WingsStringUtil.deleteSubStringBetweenAAndB("k //* c */ v", "/*", "*/"));
        // Input that lacks either marker is refused, and so is "*" as a marker for
        // deleteFromSubStr.
        assertEquals("IllegalArgumentException:input must contains a and b!",
                fails(() -> WingsStringUtil.getSubStringBetweenAAndB("abc", "<", ">", true)));
        assertEquals("IllegalArgumentException:" + WingsStringUtil.STRING_CHARACTER,
                fails(() -> WingsStringUtil.deleteFromSubStr("a*b", "*")));
    }

    @Test
    public void memberVariablesBeforeAndAfterMethodsAreFound() {
        // Class-level declarations are found before and after methods, with their initializers
        // kept; declarations inside method bodies are not returned.
        assertEquals(Arrays.asList("private int a", "int x", "String y = \"v\""), MemberVariableChecker.getMemberVariable(
                "class A { private int a; void m() { int z; if (z > 0) { z++; } } int x; String y = \"v\"; }"));
        // A brace inside a string literal does not end the class body; the literal comes back
        // empty as "".
        assertEquals(Arrays.asList("Logger log = get(A.class)", "String s = \"\"", "int b"), MemberVariableChecker.getMemberVariable(
                "class A { Logger log = get(A.class); void m() { } String s = \"}\"; int b; }"));
        // Empty input, or input with no braces, gives null rather than an empty list.
        assertNull(MemberVariableChecker.getMemberVariable(""));
        assertNull(MemberVariableChecker.getMemberVariable("no braces"));
    }
}
