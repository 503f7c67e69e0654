/*
 * Binds the generic annotated-component discovery to the @Functions marker, passing the
 * ResourceLoader straight to the superclass.
 */
package com.valdador.pwfl.core.function;

import com.valdador.pwfl.component.AnnotatedComponentDiscovery;
import com.valdador.pwfl.core.function.annotation.Functions;

import org.springframework.core.io.ResourceLoader;

public class FunctionsDiscovery extends AnnotatedComponentDiscovery {

	public FunctionsDiscovery(ResourceLoader resourceLoader) {
		super(resourceLoader, Functions.class);
	}

}
