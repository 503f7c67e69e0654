package com.valdador.pwfl.web.ui;

import com.google.common.collect.Maps;
import com.valdador.plugin.framework.service.Provides;

import java.util.concurrent.ConcurrentMap;

import org.springframework.core.io.Resource;

@Provides(WebScripts.class)
public interface WebScripts {

	String FRAGMENTS_URL_PREFIX = "/resources/fragments";

	ScriptInjection inject(UIFragment fragment, Resource script);

	ScriptInjection inject(String fragmentId, Resource script);

	void initFragment(String fragment);

	// A cache parameter needed to refreshing dynamic js-script (on browser-side) before reloading javascript code.
	public static class UrlCacheParameter {

		/**
		 * One instance per class, so every Link shares the same cache values.
		 */
		private static UrlCacheParameter instance = new UrlCacheParameter();

		private ConcurrentMap<String, Long> cacheParameters = Maps.newConcurrentMap();

		public static UrlCacheParameter get() {
			return instance;
		}

		public void invalidate(String fragmentId) {
			cacheParameters.remove(fragmentId);
		}

		/**
		 * The first call for a fragment fixes its millisecond value, and putIfAbsent makes
		 * concurrent callers return that same one. Only after invalidate does the next call pick a
		 * new value, changing the URL.
		 */
		public String value(String fragmentId) {
			// try to create an Entry with 'fresh value' (newValue) for given 'fragmentId' (key)
			Long newValue = System.currentTimeMillis(); 
			Long value = cacheParameters.putIfAbsent(fragmentId, newValue);
			// if the entry (fragmentId, cacheParameter) with stale value exists, the new will not be created and stale entry will be returned
			if (value == null) {
				value = newValue;
			}
			return "_dc=" + value;	
		}
		
	}

	public static class Link {

		public static String fragment(UIFragment fragment) {
			return fragment(fragment.id(), false);
		}

		public static String fragment(UIFragment fragment, boolean debug) {
			return fragment(fragment.id(), debug);
		}

		public static String fragment(String fragment, boolean debug) {
			// e.g. fragment("form", true) gives "/resources/fragments/form.js?_dc=" plus millis
			// plus "&debug".
			return FRAGMENTS_URL_PREFIX + "/" + fragment + ".js?" + UrlCacheParameter.get().value(fragment) + (debug ? "&debug" : "");
		}
	}
}
