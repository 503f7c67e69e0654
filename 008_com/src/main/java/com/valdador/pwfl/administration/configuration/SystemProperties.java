/*
 * Static facade over the SystemPropertiesBean Spring bean, letting code without injection read
 * typed system parameters. Each method fetches the bean from SpringContext and calls its method of
 * the same name with the same arguments. Results, defaults and null handling therefore come
 * entirely from the bean implementation. Each value type has three forms: by string key, by key
 * with a fallback default, and by DefinedSystemParameter.
 */
package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.util.SpringContext;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SystemProperties {

    public static String getString(String key) {
        return bean().getString(key);
    }

    public static String getString(String key, String defaultValue) {
        return bean().getString(key, defaultValue);
    }

    public static String getString(DefinedSystemParameter definedParameter) {
        return bean().getString(definedParameter);
    }

    /**
     * Calls the bean's getPassword rather than getString; this class adds no handling of its own.
     */
    public static String getPassword(String key) {
        return bean().getPassword(key);
    }

    public static String getPassword(String key, String defaultValue) {
        return bean().getPassword(key, defaultValue);
    }

    public static String getPassword(DefinedSystemParameter definedParameter) {
        return bean().getPassword(definedParameter);
    }

    public static Boolean getBoolean(String key) {
        return bean().getBoolean(key);
    }

    public static Boolean getBoolean(String key, Boolean defaultValue) {
        return bean().getBoolean(key, defaultValue);
    }

    public static Boolean getBoolean(DefinedSystemParameter definedParameter) {
        return bean().getBoolean(definedParameter);
    }

    public static Long getLong(String key) {
        return bean().getLong(key);
    }

    public static Long getLong(String key, Long defaultValue) {
        return bean().getLong(key, defaultValue);
    }

    public static Long getLong(DefinedSystemParameter definedParameter) {
        return bean().getLong(definedParameter);
    }

    public static Double getDouble(String key) {
        return bean().getDouble(key);
    }

    public static Double getDouble(String key, Double defaultValue) {
        return bean().getDouble(key, defaultValue);
    }

    public static Double getDouble(DefinedSystemParameter definedParameter) {
        return bean().getDouble(definedParameter);
    }

    public static Date getDate(String key) {
        return bean().getDate(key);
    }

    public static Date getDate(String key, Date defaultValue) {
        return bean().getDate(key, defaultValue);
    }

    public static Date getDate(DefinedSystemParameter definedParameter) {
        return bean().getDate(definedParameter);
    }

    /**
     * The bean is looked up again on every call, not cached. Every getter therefore depends on the
     * Spring context being initialised when it runs, not only when this class loads.
     */
    private static SystemPropertiesBean bean() {
        return SpringContext.getBean(SystemPropertiesBean.class);
    }
}
