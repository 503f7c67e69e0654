/*
 * Translator that also reports the class loader it is associated with.
 */
package com.valdador.pwfl.translation;

public interface ClassLoaderTranslator extends Translator {

	ClassLoader translatedClassLoader();
}
