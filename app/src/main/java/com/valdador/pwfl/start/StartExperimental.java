package com.valdador.pwfl.start;

import com.valdador.pwfl.experimental.ExperimentalConfiguration;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * Reads the experimental features (config/experimental.properties of the home directory) before
 * the root context creates its beans, when the startup has not read them yet: the context's
 * Experimental bean is the one read then.
 */
public class StartExperimental implements BeanFactoryPostProcessor {

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
        synchronized (StartExperimental.class) {
            if (!initialized()) {
                if (System.getProperty("plusworkflow.home") == null) {
                    System.setProperty("plusworkflow.home", new java.io.File(Main.HOME_DIR).getAbsolutePath());
                }
                ExperimentalConfiguration.initialize();
            }
        }
    }

    private static boolean initialized() {
        try {
            ExperimentalConfiguration.getExperimentalInstance();
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }
}
