/*
 * Spring bean that, once at startup, makes one instance of each DataProvider class found by
 * classpath scan and hands out that collection. @Primary makes it the injected DataProviderService
 * when other beans of that type exist.
 */
package com.valdador.pwfl.plugin.plusproject.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.reflections.Reflections;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class DataProviderServiceImpl implements DataProviderService, InitializingBean {

	/**
	 * Filled only in afterPropertiesSet, so it is empty until Spring has called that.
	 */
	private Collection<DataProvider<?>> customDataProviders = new ArrayList<>();
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void afterPropertiesSet() throws Exception {
		// Scans only under com.valdador.pwfl. Every DataProvider subtype found needs a public
		// no-argument constructor, or context startup fails.
		Reflections reflections = new Reflections("com.valdador.pwfl");
		Set<Class<? extends DataProvider>> dataProviderClasses = reflections.getSubTypesOf(DataProvider.class);
		for (Class<? extends DataProvider> dataProviderClass : dataProviderClasses) {
			// One instance per scanned class; the iteration order of the scanned set decides the
			// list order.
			DataProvider dataProvider = dataProviderClass.newInstance();
			customDataProviders.add(dataProvider);
		}
	}
	
	@Override
	public Collection<DataProvider<?>> getCustomDataProviders() {
		// Returns the internal list itself, so every caller shares and can change the same
		// collection.
		return customDataProviders;
	}

}
