/*
 * Each value type has three read overloads: by key with a null default, by key with a given
 * default, and by a DefinedSystemParameter, which supplies its key and casts its own default to
 * that type. All of them end in read, which loads the parameter DTO through the service and
 * applies the type's accessor.
 */
package com.valdador.pwfl.administration.configuration;

import java.util.Date;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads system parameters by key through SystemParameterService. A parameter that is not stored,
 * or stored without a value, gives the default: the one passed, or the defined parameter's own.
 */
@Service
public class SystemPropertiesBeanImpl implements SystemPropertiesBean {

    /**
     * Source of every read; each call asks it for the parameter again.
     */
    @Autowired
    private SystemParameterService systemParameterService;

    @Override
    public String getString(String key) {
        return getString(key, null);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return read(key, SystemParameterDto::valueString, defaultValue);
    }

    @Override
    public String getString(DefinedSystemParameter definedParameter) {
        // The defined default must be a String or null, else the cast throws ClassCastException;
        // the other typed overloads have the same rule for their types.
        return getString(definedParameter.getKey(), (String) definedParameter.getDefaultValue());
    }

    @Override
    public String getPassword(String key) {
        return getPassword(key, null);
    }

    @Override
    public String getPassword(String key, String defaultValue) {
        // Passwords are read through getDescryptedValueString instead of valueString.
        return read(key, SystemParameterDto::getDescryptedValueString, defaultValue);
    }

    @Override
    public String getPassword(DefinedSystemParameter definedParameter) {
        return getPassword(definedParameter.getKey(), (String) definedParameter.getDefaultValue());
    }

    @Override
    public Boolean getBoolean(String key) {
        return getBoolean(key, null);
    }

    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return read(key, SystemParameterDto::valueBool, defaultValue);
    }

    @Override
    public Boolean getBoolean(DefinedSystemParameter definedParameter) {
        return getBoolean(definedParameter.getKey(), (Boolean) definedParameter.getDefaultValue());
    }

    @Override
    public Long getLong(String key) {
        return getLong(key, null);
    }

    @Override
    public Long getLong(String key, Long defaultValue) {
        return read(key, SystemParameterDto::valueLong, defaultValue);
    }

    @Override
    public Long getLong(DefinedSystemParameter definedParameter) {
        return getLong(definedParameter.getKey(), (Long) definedParameter.getDefaultValue());
    }

    @Override
    public Double getDouble(String key) {
        return getDouble(key, null);
    }

    @Override
    public Double getDouble(String key, Double defaultValue) {
        return read(key, SystemParameterDto::valueDouble, defaultValue);
    }

    @Override
    public Double getDouble(DefinedSystemParameter definedParameter) {
        return getDouble(definedParameter.getKey(), (Double) definedParameter.getDefaultValue());
    }

    @Override
    public Date getDate(String key) {
        return getDate(key, null);
    }

    @Override
    public Date getDate(String key, Date defaultValue) {
        return read(key, SystemParameterDto::valueDate, defaultValue);
    }

    @Override
    public Date getDate(DefinedSystemParameter definedParameter) {
        return getDate(definedParameter.getKey(), (Date) definedParameter.getDefaultValue());
    }

    /**
     * A missing parameter and a null converted value both fall back to the default, e.g.
     * getLong("x", 5L) gives 5 when x is not stored or its valueLong is null, and the stored
     * number otherwise; with no default given the result is null.
     */
    private <T> T read(String key, Function<SystemParameterDto, T> value, T defaultValue) {
        SystemParameterDto parameter = systemParameterService.getParameterFromCache(key);
        T result = parameter != null ? value.apply(parameter) : null;
        return result != null ? result : defaultValue;
    }
}
