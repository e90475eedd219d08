/*
 * Each overload forwards its arguments unchanged to the matching
 * ConvertBeanUtil.copyBeanProperties overload and returns its result, adding no checks or
 * conversion of its own.
 */
package cn.com.eldevan.wings.util.example;

import cn.com.eldevan.wings.util.ConvertBeanUtil;

public class ConverBeanExample {

    public static <T> T copyBeanProperties(Class source, Class<T> target, Object sourceObj, boolean useConverter) {

        return   ConvertBeanUtil.copyBeanProperties(source, target, sourceObj, useConverter);

    }

    public static <T> T copyBeanProperties(Object sourceObj, T target) {

        return  ConvertBeanUtil.copyBeanProperties(sourceObj, target);

    }

    public static <T> T copyBeanProperties(Object sourceObj, T target, boolean useConverter) {

        return  ConvertBeanUtil.copyBeanProperties(sourceObj, target, useConverter);

    }
}
