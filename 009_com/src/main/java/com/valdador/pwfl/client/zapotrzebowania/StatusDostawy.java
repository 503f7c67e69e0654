/*
 * Three fixed status texts; case, spacing and the diacritic in the third are part of each value.
 */
package com.valdador.pwfl.client.zapotrzebowania;

public class StatusDostawy {

	public final static String DOSTARCZONO ="Dostarczono";
	public final static String NIE_DOSTARCZONO ="Nie dostarczono";
	public final static String DOSTARCZONO_CZESCIOWO ="Dostarczono Częściowo";
	
}
