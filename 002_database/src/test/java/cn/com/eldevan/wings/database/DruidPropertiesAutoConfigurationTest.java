/*
 * Starts an empty, non-web Spring context under given profiles and reads properties back from it.
 * Under "dev" the druid defaults are expected under each datasource key (master and slave) and not
 * under the flat key. With no profile, or under "prod", the flat yml keys stay as written and no
 * per-datasource copy appears. Each start builds and closes a fresh context, so the profiles of
 * one case cannot leak into another.
 */
package cn.com.eldevan.wings.database;

import org.junit.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

import static org.junit.Assert.*;

public class DruidPropertiesAutoConfigurationTest {

    @Configuration
    static class TestApplication {
    }

    /**
     * The context is closed on return; only its Environment is kept, and the tests do nothing but
     * read properties from it.
     */
    private static Environment start(String... profiles) {
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(TestApplication.class)
                .web(WebApplicationType.NONE).profiles(profiles).run()) {
            return context.getEnvironment();
        }
    }

    @Test
    public void eachDatasourceOfTheActiveProfileGetsTheDruidDefaults() {
        Environment environment = start("dev");
        for (String datasource : new String[] {"master", "slave"}) {
            assertEquals("5", environment.getProperty("spring.datasource.druid." + datasource + ".initial-size"));
            assertEquals("SELECT 1", environment.getProperty("spring.datasource.druid." + datasource + ".validation-query"));
        }
        // The flat key is gone under "dev", so the defaults are moved into each datasource rather
        // than copied.
        assertNull(environment.getProperty("spring.datasource.druid.initial-size"));
    }

    @Test
    public void withoutProfileOrItsPropertiesTheYmlKeysStandAsTheyAre() {
        // Both the case without profile and the "prod" case are expected to behave alike.
        for (Environment environment : new Environment[] {start(), start("prod")}) {
            assertEquals("20", environment.getProperty("spring.datasource.druid.max-active"));
            assertNull(environment.getProperty("spring.datasource.druid.master.max-active"));
        }
    }
}
