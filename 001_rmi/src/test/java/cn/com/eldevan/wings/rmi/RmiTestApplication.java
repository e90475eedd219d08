package cn.com.eldevan.wings.rmi;

import cn.com.eldevan.wings.rmi.httptools.interfaceutil.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * A service using the rmi module: /onward calls the service id "wings-echo" (this same service) through the
 * auto-configured RestTemplate, and /echo answers with the env header it received. Its own ExceptionUtils
 * replaces the module's.
 */
@SpringBootApplication
@RestController
public class RmiTestApplication {

    @Autowired
    private RestTemplate restTemplate;

    /**
     * This bean replaces the module's ExceptionUtils, and RmiJobsTest checks that this bean name
     * is the only one of its type.
     */
    @Bean
    public ExceptionUtils ownExceptionUtils() {
        return new ExceptionUtils(null);
    }

    @GetMapping("/echo")
    public String echo(@RequestHeader(value = "env", required = false) String env) {
        // String.valueOf turns a missing header into the text "null", which is what the switch-off
        // test expects.
        return String.valueOf(env);
    }

    @GetMapping("/onward")
    public String onward() {
        // "wings-echo" is a service id, not a host name; the tests map it to this server through
        // the ribbon server list.
        return restTemplate.getForObject("http://wings-echo/echo", String.class);
    }
}
