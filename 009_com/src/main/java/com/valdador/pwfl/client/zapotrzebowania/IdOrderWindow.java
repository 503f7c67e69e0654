/*
 * Fixed names: a company-symbol parameter, eight window field IDs and a query name. The eight IDs
 * are literals equal to keys in IdZapotrzebowania, so changing a key there does not update them.
 */
package com.valdador.pwfl.client.zapotrzebowania;

public class IdOrderWindow {
	public static final String ID_COMPANY_SYMBOL_PARAM = "spolkaSymbol";
	public static final String[] WINDOW_IDS = {
		"dostawca", "nip", "data_wniosku", "rodzaj_zapotrzebowania", "kod_waluty", "laczna_wartosc_zamowien", "skladajacy_zap", "numer_wewnetrzny"
	};
	
	public static final String NAME_FOR_QUERY = "pm_client_zapotrzebownia_view";
	
}
