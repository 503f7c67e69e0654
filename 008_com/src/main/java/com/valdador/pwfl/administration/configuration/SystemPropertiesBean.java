/*
 * Contract for reading system parameters by type, used both by injection and through the static
 * SystemProperties facade. Each value type has a plain-key lookup, a key-with-default lookup and a
 * lookup by DefinedSystemParameter. Passwords have their own trio of methods returning String.
 */
package com.valdador.pwfl.administration.configuration;

import java.util.Date;

public interface SystemPropertiesBean {
    String getString(String key);

    String getString(String key, String defaultValue);

    String getString(DefinedSystemParameter definedParameter);

    String getPassword(String key);

    String getPassword(String key, String defaultValue);

    String getPassword(DefinedSystemParameter definedParameter);

    Boolean getBoolean(String key);

    Boolean getBoolean(String key, Boolean defaultValue);

    Boolean getBoolean(DefinedSystemParameter definedParameter);

    Long getLong(String key);

    Long getLong(String key, Long defaultValue);

    Long getLong(DefinedSystemParameter definedParameter);

    Double getDouble(String key);

    Double getDouble(String key, Double defaultValue);

    Double getDouble(DefinedSystemParameter definedParameter);

    Date getDate(String key);

    Date getDate(String key, Date defaultValue);

    Date getDate(DefinedSystemParameter definedParameter);
}
