/*
 * Adds Druid connection-pool defaults from the classpath file application-druid.yml to the Spring
 * environment. When the first active profile's properties file defines datasources, each druid key
 * is copied once per datasource name, with that name inserted after "druid". Otherwise the YAML's
 * first document is added unchanged. Either way the source is appended last, so it has the lowest
 * precedence and any property already set elsewhere wins.
 */
package cn.com.eldevan.wings.database;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.boot.env.OriginTrackedMapPropertySource;
import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class DruidPropertiesAutoConfiguration implements EnvironmentPostProcessor, ApplicationListener<ApplicationEvent> {
    // 读取yml配置文件工具类
    private final YamlPropertySourceLoader loader = new YamlPropertySourceLoader();

    // 第一个配置数据
    private static final int FIRSTKEY = 0;

    /**
     * Runs before the context is built: it loads the YAML, rewrites it through dealConfig, then
     * registers exactly one property source.
     */
    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        Resource path = new ClassPathResource("/application-druid.yml");
        // 获取所有配置文件
        List<PropertySource<?>> propertySource = loadYaml(path);
        // 提取数据库数据
        PropertySource<?> newpropertySource = dealConfig(environment, propertySource);

        // 判断是否含有正确的配置
        if(newpropertySource!=null && newpropertySource.getSource()!=null && ((LinkedHashMap) newpropertySource.getSource()).size() > 0){
            // Used only when the rewrite produced at least one entry.
            environment.getPropertySources().addLast(newpropertySource);
        }  else { // 默认使用自带的配置文件
            // Fallback when no profile is active, the profile's properties source is missing, or
            // no keys were produced.
            environment.getPropertySources().addLast(propertySource.get(FIRSTKEY));
        }
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {

    }

    /**
     * Missing resources and read errors both stop startup with an unchecked exception.
     */
    private List<PropertySource<?>> loadYaml(Resource path) {
        if (!path.exists()) {
            throw new IllegalArgumentException("Resource " + path + " does not exist");
        }
        try {
            // Returns one property source per YAML document; only index FIRSTKEY is ever used.
            return this.loader.load("application-druid", path);
        }
        catch (IOException ex) {
            throw new IllegalStateException("Failed to load yaml configuration from " + path, ex);
        }
    }

    /**
     *  目前已数据库方式实现
     *  实现个性化配置
     */
    private PropertySource<?> dealConfig(ConfigurableEnvironment environment, List<PropertySource<?>> propertySource){

        // Only the first active profile is consulted, so with profiles "dev,test" only "dev"
        // drives the rewrite.
        String[] activeProfiles = environment.getActiveProfiles();
        // 没有激活的环境时使用默认配置
        if (activeProfiles.length == 0) {
            return null;
        }
        String activeProfile = activeProfiles[0];
        MutablePropertySources realConfig = environment.getPropertySources();
        // The lookup depends on the exact name Spring Boot gives the profile-specific .properties
        // source; a .yml profile file has a different name and yields null here.
        PropertySource activeSource = realConfig!=null? realConfig.get("applicationConfig: [classpath:/application-" + activeProfile + ".properties]"):null;

        // 所有数据库资源
        Set<String> datasource = new HashSet<String>();
        if(activeSource !=null){

            // 获取数据库
            LinkedHashMap sourceMap = (LinkedHashMap) activeSource.getSource();
            Iterator it = sourceMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if(entry.getKey()!=null && entry.getKey().toString().contains("datasource")){
                    String[] dbkeys = entry.getKey().toString().split("\\.");
                    // The third dot segment is taken as the datasource name, e.g.
                    // spring.datasource.master.url gives "master"; the set removes repeats across
                    // url, username and so on.
                    datasource.add(dbkeys[2]);
                }
            }

            // 过滤配置文件，返回真实的配置结果
            LinkedHashMap newHashMap = new LinkedHashMap();
            // 循环所有数据库
            for(String dbtype:datasource){

                // 获取数据库连接池配置文件
                PropertySource curSource = propertySource.get(FIRSTKEY);
                // The same YAML document is re-read for every datasource name, so plain keys are
                // written again with identical values.
                LinkedHashMap curMap = (LinkedHashMap) curSource.getSource();
                Iterator curit = curMap.entrySet().iterator();
                while (curit.hasNext()) {
                    Map.Entry curentry = (Map.Entry) curit.next();
                    if(curentry.getKey().toString().startsWith("spring.datasource.druid")){
                        String[] curdbkeys = curentry.getKey().toString().split("\\.");
                        String newkey = "";
                        for(int i = 0; i < curdbkeys.length; i++){

                            // Rebuilds the key segment by segment:
                            // spring.datasource.druid.max-active becomes
                            // spring.datasource.druid.master.max-active for dbtype "master".
                            if(i == 0){
                                newkey = curdbkeys[i];
                            } else {
                                if(i == 2){
                                    newkey = newkey + "." +curdbkeys[i] + "." + dbtype;
                                } else {
                                    newkey = newkey + "." +curdbkeys[i];
                                }

                            }
                        }

                        newHashMap.put(newkey,curentry.getValue());
                    } else {
                        // Keys outside the druid prefix are copied unchanged.
                        newHashMap.put(curentry.getKey(),curentry.getValue());
                    }
                }
            }
            // The new source reuses the YAML document's name, so it stands in for the raw document
            // rather than sitting beside it.
            return newHashMap.size() > 0? new OriginTrackedMapPropertySource(propertySource.get(FIRSTKEY).getName(),newHashMap):null;
        }
        return null;
    }

}
