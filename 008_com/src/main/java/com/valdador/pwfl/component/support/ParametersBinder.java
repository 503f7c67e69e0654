/*
 * Supplies method arguments by name from a Parameters container and acts as one ParameterBinder in
 * the chain that InvocableMethod.invoke walks. shouldBind decides for each position, then bind
 * fetches the value. @PairedParam positions become an ordered map built from two array parameters,
 * DataSourceInstance-compatible positions are resolved through DataSourceService, and all others
 * are read by name and converted to the declared type.
 */
package com.valdador.pwfl.component.support;

import com.google.common.collect.Maps;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.annotation.PairedParam;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.datasource.DataSourceInstance;
import com.valdador.pwfl.datasource.DataSourceService;
import com.valdador.pwfl.util.SpringContext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * Implementation of ParameterBinder. Handles not only basic types, but also PairedParameters
 * (see {@link Parameters}).
 * Also supports {@link DataSourceInstance}.
 */
public class ParametersBinder implements ParameterBinder {

    private final Parameters parameters;
    private boolean requireParamAnnotation = true;

    public ParametersBinder(Parameters parameters) {
        this(parameters, true);
    }

    public ParametersBinder(Parameters parameters, boolean requireParamAnnotation) {
        Assert.notNull(parameters, "[Assertion failed] - this argument is required; it must not be null");
        this.parameters = parameters;
        this.requireParamAnnotation = requireParamAnnotation;
    }

    @Override
    public boolean shouldBind(int index, Class<?> type, InvocableMethod method) {
        if (method.hasParameterAnnotation(index, PairedParam.class)) {
            return shouldBindPairedParameter(index, type, method);
        }
        String paramName = method.getParameterName(index);
        boolean paramPresent = parameters.exists(paramName);
        // A @Param position is mandatory: an absent name throws instead of returning false, so no
        // later binder gets a chance to supply it.
        if (method.hasParameterAnnotation(index, Param.class)) {
            if (!paramPresent) {
                throw new IllegalArgumentException("Parameter [" + paramName + "] does not exists!");
            }
            return true;
        }
        return !requireParamAnnotation && paramPresent;
    }
    
    private boolean shouldBindPairedParameter(int index, Class<?> type, InvocableMethod method) {
        // The declared type must accept a LinkedHashMap, so LinkedHashMap, HashMap, Map or Object
        // pass, while TreeMap or List are rejected.
        if (!type.isAssignableFrom(LinkedHashMap.class)) {
            throw new IllegalArgumentException("Paired parameter [" + method.getParameterName(index)
                    + "] must be a LinkedHashMap type.");
        }
        PairedParam annotation = (PairedParam) method.getParameterAnnotation(index, PairedParam.class);

        boolean keyParamPresent = parameters.exists(annotation.key());
        boolean valueParamPresent = parameters.exists(annotation.value());
        if (!keyParamPresent) {
            throw new IllegalArgumentException("Parameter [" + annotation.key() + "] does not exists!");
        }
        if (!valueParamPresent) {
            throw new IllegalArgumentException("Parameter [" + annotation.value() + "] does not exists!");
        }
        return true;
    }

    @Override
    public Object bind(int index, Class<?> type, InvocableMethod method) {
        if (method.hasParameterAnnotation(index, PairedParam.class)) {
            return bindPairedParameter(index, type, method);
        }
        // isAssignableFrom makes this branch also match parameters declared as Object or any other
        // supertype of DataSourceInstance. The named parameter is read as a String and passed to
        // DataSourceService, which is fetched from the Spring context on each call.
        if (type.isAssignableFrom(DataSourceInstance.class)) {
            DataSourceService dss = SpringContext.getBean(DataSourceService.class);
            return dss.getDataSource(parameters.get(method.getParameterName(index), String.class));
        }
        return parameters.get(method.getParameterName(index), type);
    }
    
    private Object bindPairedParameter(int index, Class<?> type, InvocableMethod method) {
        PairedParam annotation = (PairedParam) method.getParameterAnnotation(index, PairedParam.class);

        Object[] keyParameter = (Object[]) parameters.get(annotation.key());
        Object[] valueParameter = (Object[]) parameters.get(annotation.value());
        
        Map<Object, Object> map = Maps.newLinkedHashMap();
        // The keys set the size: keys [a, b, c] with values [1, 2] give {a=1, b=2, c=null}. Values
        // past the last key are dropped, a repeated key keeps its first position but takes its
        // last value, and null or empty keys give an empty map.
        if (keyParameter == null || keyParameter.length == 0) {
            return map;
        }
        for (int i = 0; i < keyParameter.length; i++) {
            Object value = (valueParameter != null && valueParameter.length > i) ? valueParameter[i] : null;
            map.put(keyParameter[i], value);
        }
        return map;
    }
}
