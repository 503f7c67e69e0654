package com.valdador.pwfl.web.support.json;

import com.fasterxml.jackson.datatype.hibernate5.Hibernate5Module;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

/**
 * Lets the API's JSON writer (the Jackson converter of the dispatcher's handler adapter, which writes
 * the handlers' answers; the exception resolver has converters of its own) write entities whose lazily loaded links are read after their
 * Hibernate session has closed: a link not loaded is written as its identifier, a loaded one as it
 * is. Fields marked {@code @Transient} are still written, as they were before.
 */
public class HibernateJsonModuleRegistrar implements BeanPostProcessor {

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) {
        if (bean instanceof RequestMappingHandlerAdapter) {
            ((RequestMappingHandlerAdapter) bean).getMessageConverters().stream()
                    .filter(MappingJackson2HttpMessageConverter.class::isInstance)
                    .forEach(converter -> ((MappingJackson2HttpMessageConverter) converter).getObjectMapper()
                            .registerModule(new Hibernate5Module()
                                    .disable(Hibernate5Module.Feature.USE_TRANSIENT_ANNOTATION)
                                    .enable(Hibernate5Module.Feature.SERIALIZE_IDENTIFIER_FOR_LAZY_NOT_LOADED_OBJECTS)));
        }
        return bean;
    }
}
