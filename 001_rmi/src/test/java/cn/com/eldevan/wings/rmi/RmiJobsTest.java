/*
 * Starts the whole test application on a random port and points the service id wings-echo back at
 * that same port, so /onward reaches this service's own /echo through the auto-configured
 * RestTemplate. The text /echo returns shows which env header reached the next hop. With that, the
 * tests check how the incoming flag is passed on, how Sentinel flow and degrade rules keyed by
 * method and URL answer a call, and which beans the module contributes. Sentinel rules live in
 * static managers, so they are emptied after each test.
 */
package cn.com.eldevan.wings.rmi;

import cn.com.eldevan.wings.rmi.httptools.base.WingsHttpUtil;
import cn.com.eldevan.wings.rmi.httptools.interceptor.HttpAndRestAspect;
import cn.com.eldevan.wings.rmi.httptools.interfaceutil.ExceptionUtils;
import com.alibaba.csp.sentinel.slots.block.RuleConstant;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.client.RestTemplate;

import static org.junit.Assert.*;

/**
 * The gray switch is on and the configured flag is "pro"; the server list takes the port only
 * known once the embedded server has started.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "wings.rmi.gray.bg-switch=true", "wings.rmi.gray.pro-flag=pro",
        "wings-echo.ribbon.listOfServers=localhost:${local.server.port}"})
public class RmiJobsTest {

    // The resource name Sentinel gives the outgoing call: the method, a colon, then the URL with
    // the service id; a rule matches only this exact text.
    static final String ONWARD = "GET:http://wings-echo/echo";

    @Autowired
    private TestRestTemplate client;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private ApplicationContext context;

    // Static and package-visible so RmiSwitchOffTest can reuse it; a null env sends no header at
    // all, which is the case where the configured flag applies.
    static String onward(TestRestTemplate client, String env) {
        HttpHeaders headers = new HttpHeaders();
        if (env != null) {
            headers.add("env", env);
        }
        return client.exchange("/onward", HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
    }

    @After
    public void clearRules() {
        // Without this reset a blocking or degrading rule would stay loaded for every later test
        // in the same JVM.
        FlowRuleManager.loadRules(Collections.emptyList());
        DegradeRuleManager.loadRules(Collections.emptyList());
    }

    @Test
    public void theIncomingFlagIsPassedOnToTheNextService() {
        // As expected here, "blue-01" goes on as "blue", "green" as it is, the unknown "red" as
        // "default", and no header as the configured "pro".
        assertEquals("blue", onward(client, "blue-01"));
        assertEquals("green", onward(client, "green"));
        assertEquals("default", onward(client, "red"));
        assertEquals("pro", onward(client, null));
        // a call made outside a request takes the configured flag
        assertEquals("pro", restTemplate.getForObject("http://wings-echo/echo", String.class));
    }

    @Test
    public void aCallBlockedByARuleIsAnsweredByHandleBlock() {
        FlowRule rule = new FlowRule(ONWARD);
        // A count of zero lets no call through, so the very first call is blocked and answered
        // with text rather than an exception.
        rule.setCount(0);
        FlowRuleManager.loadRules(Collections.singletonList(rule));
        assertEquals("Request GET http://wings-echo/echo is blocked by Sentinel", onward(client, "blue"));
    }

    @Test
    public void aDegradedCallIsAnsweredByHandleFallback() {
        // One call succeeds before the rule is loaded; with an exception-count threshold of zero
        // and a one-second window, the next call is expected to be degraded.
        assertEquals("blue", onward(client, "blue"));
        DegradeRule rule = new DegradeRule(ONWARD);
        rule.setGrade(RuleConstant.DEGRADE_GRADE_EXCEPTION_COUNT);
        rule.setCount(0);
        rule.setTimeWindow(1);
        DegradeRuleManager.loadRules(Collections.singletonList(rule));
        assertEquals("Request GET http://wings-echo/echo is degraded by Sentinel", onward(client, "blue"));
    }

    @Test
    public void theModuleProvidesItsBeansUnlessTheApplicationHasItsOwn() {
        assertNotNull(context.getBean(WingsHttpUtil.class));
        assertNotNull(context.getBean(HttpAndRestAspect.class));
        // Only the application's bean named ownExceptionUtils is present, so the module's own
        // ExceptionUtils is not created beside it.
        assertEquals(Collections.singleton("ownExceptionUtils"), context.getBeansOfType(ExceptionUtils.class).keySet());
    }
}
