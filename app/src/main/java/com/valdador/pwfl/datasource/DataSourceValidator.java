package com.valdador.pwfl.datasource;

import java.lang.reflect.Method;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The validator method of a data source component with the instance it is called on.
 */
@Getter
@AllArgsConstructor
public class DataSourceValidator {

    private final Method method;
    private final Object instance;
}
