/*
 * Value of the contract/annex field that marks an annex.
 */
package com.valdador.pwfl.client.umowy;

public class WartosciAneksUmowa {
	
	public final static String ANEKS = "Aneks";
	
}
