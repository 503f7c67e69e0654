/*
 * String key constants; ClientTools reads and overwrites the criteria entry under DCKEY.
 */
package com.valdador.pwfl.client.tools;

public class Ids {

	public static final String DCKEY = "GetDataChooserContentServlet_parameter_query";
	public static final String SPOLKA_SYMBOL = "spolka_symbol";
	public static final String NAME_FOR_QUERY = "NameForQuery";
}
