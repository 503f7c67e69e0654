package com.valdador.pwfl.client.util.extension.datachoosers;

/**
 * Constants used in protocol between datachooser and webapp
 */
public class DCConstants {
	
	 /**
     * Used to get datachooser typed value
     */
    public static final String DC_TYPED_VALUE_KEY = "GetDataChooserContentServlet_parameter_query";
}
