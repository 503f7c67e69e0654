/*
 * Keys for process variables and data chooser parameters.
 */
package com.valdador.pwfl.client.pwe;

/**
 * Identyfikatory dla podstawowych zmiennych procesu
 * 
 *
 */
public class IdPwe {

	public static final String ROLE_CREATOR_ID = "rola";
	public static final String INITIATOR_ID = "initiator";
	public static final String PROCESS_INITIATOR_ID = "inicjator_procesu_login";

	public static final String SPOLKA_SYMBOL = "spolka_symbol";
	/**
	 * Equals ROLE_CREATOR_ID, so criteria and custom keys share one role key.
	 */
	public static final String USER_DC_CUSTOM_KEY_ID = "rola";

}
