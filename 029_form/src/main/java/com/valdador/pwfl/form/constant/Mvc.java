/*
 * A redirect view-name prefix and a root path.
 */
package com.valdador.pwfl.form.constant;

public final class Mvc {
	
	public static final String REDIRECT_PREFIX = "redirect:";
	public static final String FROM_CONTEXT_PATH = "/";
	
	private Mvc() {		
	}	
	
}
