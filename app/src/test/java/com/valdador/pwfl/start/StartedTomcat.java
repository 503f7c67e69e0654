package com.valdador.pwfl.start;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.api.extension.ParameterResolver;

/**
 * Starts the whole program (Main.start on a free port) once before a test class and stops it after
 * the class; a test method or @BeforeAll method gets the started Tomcat as a parameter.
 */
public class StartedTomcat implements BeforeAllCallback, AfterAllCallback, ParameterResolver {

    private static final ExtensionContext.Namespace NAMESPACE = ExtensionContext.Namespace.create(StartedTomcat.class);

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        context.getStore(NAMESPACE).put(Tomcat.class, Main.start(0));
    }

    @Override
    public void afterAll(ExtensionContext context) throws Exception {
        Tomcat tomcat = context.getStore(NAMESPACE).remove(Tomcat.class, Tomcat.class);
        tomcat.stop();
        tomcat.destroy();
    }

    @Override
    public boolean supportsParameter(ParameterContext parameterContext, ExtensionContext extensionContext) {
        return parameterContext.getParameter().getType() == Tomcat.class;
    }

    @Override
    public Object resolveParameter(ParameterContext parameterContext, ExtensionContext extensionContext) {
        return extensionContext.getStore(NAMESPACE).get(Tomcat.class, Tomcat.class);
    }
}
