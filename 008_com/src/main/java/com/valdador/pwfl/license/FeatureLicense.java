/*
 * Declares one operation, remove, on a licensed feature.
 */
package com.valdador.pwfl.license;

public interface FeatureLicense {
	
	void remove();
	
}
