/*
 * Reads the "env" header of each incoming request, reduces it to blue, green or default, and seeds
 * the request context through CoreHeaderInterceptor together with the gray center's switch.
 * Without the header, the gray center's ProFlag is used and an info line is logged. preHandle
 * always returns true, so no request is stopped here. The post-handle and completion hooks do
 * nothing.
 */
package cn.com.eldevan.wings.autoconfigure.rmi.config;

import cn.com.eldevan.wings.rmi.core.config.RmiGrayConfigCenter;
import cn.com.eldevan.wings.rmi.core.core.CoreHeaderInterceptor;
import cn.com.eldevan.wings.util.LoggerUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 从请求中获取到blue和green的标记
 */
public class RmiRequestInterceptor implements HandlerInterceptor {
    private Logger logger = LoggerFactory.getLogger(RmiRequestInterceptor.class);

    /**
     * Filled by the container because RmiConfig registers this interceptor as a bean.
     */
    @Autowired
    CoreHeaderInterceptor coreHeaderInterceptor;
    @Autowired
    RmiGrayConfigCenter rmiGrayConfigCenter;


    /**
     * The first argument to initHystrixRequestContext is an empty string on both paths.
     */
    @Override
    public boolean preHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler) throws Exception {

        //从请求当中获取到标记主机的内容即 blue 还是 green
        String bgHostFlag = httpServletRequest.getHeader("env");
        //如果bgHostFlag不为空，则判断是否包含blue或者green的标志
        if (bgHostFlag != null) {
            // A header that is present but empty still goes through the conversion and becomes
            // "default".
            bgHostFlag = convertHostContent(bgHostFlag);

            //用转换后的标记初始化请求上下文
            coreHeaderInterceptor.initHystrixRequestContext("", bgHostFlag, rmiGrayConfigCenter.getBgSwitch());
        } else {
            //请求未携带标记时使用配置中心的标记
            coreHeaderInterceptor.initHystrixRequestContext("", rmiGrayConfigCenter.getProFlag(), rmiGrayConfigCenter.getBgSwitch());
            LoggerUtil.info(logger, "当前传递的蓝绿标记标签为空,无法进行服务间蓝绿!");
        }

        // Returning true lets every request continue to its handler.
        return true;
    }

    /**
     * No work is done after the handler runs or after completion.
     */
    @Override
    public void postHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, ModelAndView modelAndView) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, Exception e) throws Exception {
    }

    /**
     * 如果包含green或者blue标志则进行转换用来存入hystrix当中
     *
     * @param hostUrl 请求头中的env内容
     * @return blue、green或default
     */
    private String convertHostContent(String hostUrl) {
        // "blue" is tested before "green", so a value holding both maps to blue. Matching is by
        // case-sensitive substring, so "env-blue-01" gives "blue" and "BLUE" gives "default".
        String hostFlag = "";
        if (hostUrl.contains("blue")) {
            hostFlag = "blue";
        } else if (hostUrl.contains("green")) {
            hostFlag = "green";
        } else {
            hostFlag = "default";
            LoggerUtil.info(logger, "当前的IP是{0},由于传入进来的env为default或者为空，请注入相应的蓝绿env标志否则无法进行蓝绿", "123");
        }
        return hostFlag;
    }

}
