/*
 * Translator that also reports the set of package names it covers.
 */
package com.valdador.pwfl.translation;

import java.util.Set;

public interface PackageTranslator extends Translator {

	Set<String> translatedPackages();
}
