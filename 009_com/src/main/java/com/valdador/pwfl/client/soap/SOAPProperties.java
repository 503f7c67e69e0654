/*
 * Holds public static, mutable settings for the SOAP connection: endpoint URL, user name, domain,
 * host, port and password.
 */
package com.valdador.pwfl.client.soap;

public class SOAPProperties {
	public static String URL ="http://203.0.113.10:7047/ExampleTEST/WS/RIS20160926";


	public static String USER_NAME = "j.doe";
	public static String USER_DOMAIN = "exampledomain";
	public static String HOST = "203.0.113.10";
	public static Integer PORT = 7084;
	public static String PASS_WORD = "CHANGE_ME";
}
