/*
 * Spring MVC body advice for controller parameters of type MultiValueMap that the form converter
 * reads. When such a request has an empty body, the controller gets an empty map instead of null.
 */
package com.valdador.pwfl.web.util;

import java.lang.reflect.Type;

import org.springframework.core.MethodParameter;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdviceAdapter;

@ControllerAdvice
public class MultiValueMapRequestBodyAdvice extends RequestBodyAdviceAdapter {

    @Override
    public boolean supports(MethodParameter methodParameter,
                            Type targetType,
                            Class<? extends HttpMessageConverter<?>> converterType) {
        // Both checks must pass: the converter must be FormHttpMessageConverter or a subclass, and
        // the parameter must be a MultiValueMap. JSON bodies and other parameter types are left
        // alone.
        if (!FormHttpMessageConverter.class.isAssignableFrom(converterType)) {
            return false;
        }

        return MultiValueMap.class.isAssignableFrom(methodParameter.getParameterType());
    }

    @Override
    public Object handleEmptyBody(Object body,
                                  HttpInputMessage inputMessage,
                                  MethodParameter parameter,
                                  Type targetType,
                                  Class<? extends HttpMessageConverter<?>> converterType) {
        // Spring calls this only for parameters that supports accepted. It returns a new mutable
        // map whatever body holds.
        return new LinkedMultiValueMap<>();
    }
}
