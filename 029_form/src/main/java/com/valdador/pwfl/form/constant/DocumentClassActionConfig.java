/*
 * Separator signs for sync text: & between chain parts, = within one config part.
 */
package com.valdador.pwfl.form.constant;

public final class DocumentClassActionConfig {
	
	public static final String SYNC_CHAIN_SPLIT_SIGN = "&";
	public static final String SYNC_CONFIG_SLIT_SIGN = "=";
	
	private DocumentClassActionConfig() {		
	}
}
