/*
 * Serves script groups under /resources/fragments/ through wro4j, wiring its pipeline to Spring
 * beans. The configuration factory turns off JMX and debug and tolerates empty groups and missing
 * resources. The manager factory chains three pre-processors and plugs in the shared
 * WebScriptsCache, a URL locator and WebScriptsRegistry as the model. The beans are fetched
 * through SpringContext rather than injected, so the Spring context must be up before wro4j asks
 * for the manager factory.
 */
package com.valdador.pwfl.web.ui;

import com.valdador.pwfl.util.SpringContext;

import javax.servlet.annotation.WebFilter;

import javax.servlet.FilterConfig;

import ro.isdc.wro.config.jmx.WroConfiguration;
import ro.isdc.wro.http.WroFilter;
import ro.isdc.wro.manager.factory.BaseWroManagerFactory;
import ro.isdc.wro.manager.factory.WroManagerFactory;
import ro.isdc.wro.model.resource.locator.factory.SimpleUriLocatorFactory;
import ro.isdc.wro.model.resource.processor.factory.SimpleProcessorsFactory;
import ro.isdc.wro.model.resource.processor.impl.js.JSMinProcessor;
import ro.isdc.wro.model.resource.processor.impl.js.SemicolonAppenderPreProcessor;
import ro.isdc.wro.util.ObjectFactory;

@WebFilter("/resources/fragments/*")
public class WebScriptsFilter extends WroFilter {

    @Override
    protected ObjectFactory<WroConfiguration> newWroConfigurationFactory(FilterConfig filterConfig) {
        return new ObjectFactory<WroConfiguration>() {
            @Override
            public WroConfiguration create() {
                final WroConfiguration config = new WroConfiguration();
                //disable JMX
                config.setJmxEnabled(false);
                config.setDebug(false);
                // Fragment groups registered at startup with no scripts yet produce an empty
                // result instead of an error.
                config.setIgnoreEmptyGroup(true);
                config.setIgnoreMissingResources(true);
                return config;
            }
        };
    }

    @Override
    protected WroManagerFactory newWroManagerFactory() {
        final BaseWroManagerFactory factory = new BaseWroManagerFactory();

        SimpleProcessorsFactory processorsFactory = new SimpleProcessorsFactory();
        // Pre-processors are added in this order: TryCatchProcessor, then semicolon appending,
        // then JSMin minification. The semicolon step keeps concatenated scripts from running into
        // each other.
        processorsFactory.addPreProcessor(new TryCatchProcessor());
        processorsFactory.addPreProcessor(new SemicolonAppenderPreProcessor());
        processorsFactory.addPreProcessor(new JSMinProcessor());

        factory.setProcessorsFactory(processorsFactory);
        // The same singleton cache bean is used by WebScriptsRegistry, so evictions made there hit
        // the entries this manager fills.
        factory.setCacheStrategy(SpringContext.getBean(WebScriptsCache.class));

        final SimpleUriLocatorFactory locatorFactory = new SimpleUriLocatorFactory();
        locatorFactory.addLocator(SpringContext.getBean(UrlUriLocator.class));
        factory.setUriLocatorFactory(locatorFactory);

        // The registry hands out one live WroModel, so groups and resources added after startup
        // are visible to wro4j without rebuilding this factory.
        factory.setModelFactory(SpringContext.getBean(WebScriptsRegistry.class));
        factory.setGroupExtractor(new DebugAwareGroupExtractor());

        return factory;
    }

}
