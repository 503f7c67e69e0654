/*
 * Stores the context Spring injects into this component in a static field, so code outside Spring
 * can fetch beans through static calls; until the setter runs, the field is null and the lookups
 * fail.
 */
package com.valdador.pwfl.util;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class SpringContext {

    private static ConfigurableApplicationContext instance;
    public static Logger log = Logger.getLogger(SpringContext.class);
    
    @Autowired
    public void setContext(ConfigurableApplicationContext ctx){
       // The field is static, so if another context is injected later it replaces this one for
       // every caller.
       instance = ctx;
    }

    /**
     * @return the instance
     */
	public static ConfigurableApplicationContext getInstance() {
		return instance;
	}

	public static Object getBean(String name) {
		return getInstance().getBean(name);
	}
	
	public static <T> T getBean(Class<T> clazz) {
	    return getInstance().getBean(clazz);
	}
	
	public static <T> T getBean(String name, Class<T> beanType) {
	    return getInstance().getBean(name, beanType);
	}

}
