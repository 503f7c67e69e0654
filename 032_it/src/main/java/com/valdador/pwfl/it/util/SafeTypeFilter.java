/*
 * Wraps a Spring TypeFilter so that any exception thrown while matching is logged and becomes a
 * non-match instead of propagating.
 */
package com.valdador.pwfl.it.util;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.TypeFilter;

public class SafeTypeFilter implements TypeFilter {

	private static final Logger logger = LoggerFactory.getLogger(SafeTypeFilter.class);
	
	private final TypeFilter filter;
	
	public SafeTypeFilter(TypeFilter filter){
		this.filter = filter;
	}
	
	public static SafeTypeFilter wrap(TypeFilter filter){
		return new SafeTypeFilter(filter);
	}
	
	@Override
	public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory)
			throws IOException {
		// Catching Exception also covers IOException, so unreadable class metadata yields false
		// rather than an error.
		try{
			return filter.match(metadataReader, metadataReaderFactory);
		}catch(Exception e){
			// Only the message goes to info; the full stack trace is logged only when trace is
			// enabled.
			logger.info("TypeFilter {} error was caught: {}", filter, e.getMessage());
			if(logger.isTraceEnabled()){
				logger.trace("", e);
			}
			return false;
		}
	}

}
