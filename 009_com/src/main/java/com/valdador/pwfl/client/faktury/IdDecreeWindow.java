/*
 * Constants naming a company symbol parameter, the field ids of a window, and a view name used in
 * queries.
 */
package com.valdador.pwfl.client.faktury;

public class IdDecreeWindow {
	
	public static final String ID_COMPANY_SYMBOL_PARAM = "spolkaSymbol";
	/**
	 * These values equal IdFaktury ids such as DOSTAWCA, NIP, NR_DOKUMENTU and WALUTA.
	 */
	public static final String[] WINDOW_IDS = {"dostawca","nip","data_wystawienia_dokumentu","nr_dokumentu","kod_waluty","zatwierdzajacy"}; 
	public static final String NAME_FOR_QUERY = "pm_client_faktury_view";
}
