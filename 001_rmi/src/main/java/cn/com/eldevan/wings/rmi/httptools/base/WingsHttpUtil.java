package cn.com.eldevan.wings.rmi.httptools.base;

/**
 * Wings的http调用工具
 */
public interface WingsHttpUtil {
}
