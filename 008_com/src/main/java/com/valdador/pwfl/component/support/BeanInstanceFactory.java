/*
 * Instance factory backed by a Spring application context. Each createInstance call asks the
 * context's autowire-capable bean factory for a new, fully wired instance of the class instead of
 * looking up an existing bean.
 */
package com.valdador.pwfl.component.support;

import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;

public class BeanInstanceFactory implements InstanceFactory {

    private final ApplicationContext applicationContext;

    public BeanInstanceFactory(ApplicationContext applicationContext) {
        Assert.notNull(applicationContext, "[Assertion failed] - this argument is required; it must not be null");
        this.applicationContext = applicationContext;
    }

    @Override
    public <T> T createInstance(Class<T> clazz) {

        return applicationContext.getAutowireCapableBeanFactory().createBean(clazz);
    }
}
