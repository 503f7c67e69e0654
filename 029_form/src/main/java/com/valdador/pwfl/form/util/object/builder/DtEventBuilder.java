/*
 * Declares building a DtEvent from a definition string and a handler.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.DtEvent;

public interface DtEventBuilder {
	
	DtEvent build(String definition, String handler);
	
}
