/*
 * Declares turning a name string and a value string into a DtConf.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.DtConf;

public interface DtConfBuilder {
	
	DtConf build(String variableId, String valueAsString);
	
}
