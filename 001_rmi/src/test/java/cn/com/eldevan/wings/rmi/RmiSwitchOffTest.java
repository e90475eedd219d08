/*
 * Runs the same application with the gray properties left unset, so the header sent to /onward is
 * not passed on and /echo answers String.valueOf(null), the text "null".
 */
package cn.com.eldevan.wings.rmi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.assertEquals;

@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "wings-echo.ribbon.listOfServers=localhost:${local.server.port}"})
public class RmiSwitchOffTest {

    @Autowired
    private TestRestTemplate client;

    @Test
    public void withTheSwitchOffNoFlagIsPassedOn() {
        assertEquals("null", RmiJobsTest.onward(client, "blue"));
    }
}
