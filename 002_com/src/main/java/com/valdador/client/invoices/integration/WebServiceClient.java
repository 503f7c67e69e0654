/*
 * Wraps a web service client built from a WSDL URL and calls three remote operations: login,
 * adding an invoice to the VAT register, and logout. Each call treats the first returned element
 * as success when it equals "OK", ignoring case. Login and logout report the result as a boolean,
 * while the send throws on anything else. ExportData calls them on one instance in the order
 * login, send, logout.
 */
package com.valdador.client.invoices.integration;

import flexjson.JSONSerializer;

import java.net.URL;

import org.apache.log4j.Logger;
import org.codehaus.xfire.client.Client;

/*
	Klasa obsługująca integrację z Optimą z wykorzystaniem WebService API
*/

public class WebServiceClient {

	public static Logger log = Logger.getLogger(WebServiceClient.class);
	public Client client=null;
	
	
	public WebServiceClient(String wsdlURL){
		
		try {
			URL url = new URL(wsdlURL);
			// If the URL or client creation fails, the error is only logged and client stays null,
			// so each later call throws.
			client = new Client(url);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}			
	}
	
	public boolean LoginToOptima(String username,String password,String company) throws Exception {

		boolean result = false;
		// Credentials are passed positionally in the order the remote operation expects.
		Object response[] = client.invoke("LoginToOptima", new Object[] {username,password,company});
	    if(response.length > 0)
	    {
	        String responseString=(String)response[0];
	        if (responseString.compareToIgnoreCase("OK")==0)
		        result = true;
	    }
		return result;
	}

	public boolean LogoutFromOptima() throws Exception {

		boolean result = false;
		Object response[] = client.invoke("LogoutFromOptima", new Object[] {});
	    if(response.length > 0)
	    {
	        String responseString=(String)response[0];
	        if (responseString.compareToIgnoreCase("OK")==0)
		        result = true;
	    }
		return result;
	}
	
	public boolean SendInvoiceToVATReg(InvoiceType invoice) throws Exception {
		boolean result = false;
		
		// The invoice is sent as one JSON string. Class properties and description are excluded,
		// and flexjson serializes the collection of decree positions only because it is named in
		// include.
		String sJson=new JSONSerializer()
		.exclude("*.class","description")
		.include("vDecreePositions")
		.serialize(invoice);
		Object response[] = client.invoke("DodajPozycjeDoRejestruVAT", new Object[] {sJson}); 
	    if(response.length > 0)
	    {
	        String responseString=(String)response[0];
	        if (responseString.compareToIgnoreCase("OK")==0)
		        result = true;
	    }
	    if (!result)
	    	throw new Exception("Error in SendInvoiceToVATReg:"+(response.length > 0 ? (String)response[0] : "empty response"));
		return result;
	}

}
