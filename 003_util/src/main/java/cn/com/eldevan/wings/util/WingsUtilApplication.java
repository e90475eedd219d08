/*
 * Spring Boot entry point; the component scan covers all of cn.com.eldevan, so beans outside this
 * package are also picked up.
 */
package cn.com.eldevan.wings.util;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

/*********************
 * @ClassName WingsUtilApplication
 * @Description 程序入口
 */
@ComponentScan(value = "cn.com.eldevan")
@SpringBootApplication
public class WingsUtilApplication {

    public static void main(String[] args) {
        SpringApplication.run(WingsUtilApplication.class, args);
    }
}
