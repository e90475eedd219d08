/*
 * Copies properties between beans with cglib BeanCopier, either into a newly instantiated target
 * class or into an existing object. When useConverter is true, each copied value passes through
 * the shared DefaultConversionService, so a String "12" can fill an Integer property; without it,
 * only properties whose name and type both match are copied.
 */
package cn.com.eldevan.wings.util;

import org.springframework.beans.BeanUtils;
import org.springframework.cglib.beans.BeanCopier;
import org.springframework.cglib.core.Converter;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;

/**
  * @ClassName ConvertBeanUtil.java
  * @Description 对象属性拷贝，同名属性由BeanCopier复制
 */
public final class ConvertBeanUtil {

    private static final ConversionService CONVERSION_SERVICE = DefaultConversionService.getSharedInstance();

    /** 类型不同的值交给ConversionService转换 */
    private static final Converter CONVERTER = (value, target, context) -> CONVERSION_SERVICE.convert(value, target);

    private ConvertBeanUtil() {
    }

    /**
     * 由目标类创建对象并拷贝属性
     */
    public static <T> T copyBeanProperties(Class source, Class<T> target, Object sourceObj, boolean useConverter) {
        // instantiateClass needs a usable no-argument constructor on target and throws
        // BeanInstantiationException otherwise.
        T targetObj = BeanUtils.instantiateClass(target);
        // The converter argument must match the flag the copier was built with, which is why one
        // useConverter value drives both calls.
        BeanCopier.create(source, target, useConverter).copy(sourceObj, targetObj, useConverter ? CONVERTER : null);
        return targetObj;
    }

    /**
     * 拷贝属性到已有对象，不使用转换器
     */
    public static <T> T copyBeanProperties(Object sourceObj, T target) {
        return copyBeanProperties(sourceObj, target, false);
    }

    /**
     * 拷贝属性到已有对象
     */
    public static <T> T copyBeanProperties(Object sourceObj, T target, boolean useConverter) {
        // The copier is keyed on the runtime classes, so subclass properties are included; a null
        // source or target fails at getClass.
        BeanCopier.create(sourceObj.getClass(), target.getClass(), useConverter)
                .copy(sourceObj, target, useConverter ? CONVERTER : null);
        return target;
    }
}
