/*
 * Spring injects the context into a static field, so static code can fetch the QueryExecutor bean
 * from it.
 */
package com.valdador.pwfl.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class ComponentFactory {
    
    private static ApplicationContext ctx;
    
    @Autowired
    public void setContext(ApplicationContext ctx) {
        ComponentFactory.ctx = ctx;
    }
    
	public static QueryExecutor getQueryExecutor() {
		// Fails if called before Spring has run the injection.
		return ctx.getBean(QueryExecutor.class);
	}
}
