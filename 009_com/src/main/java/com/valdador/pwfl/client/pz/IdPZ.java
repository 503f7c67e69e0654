/*
 * Keys for PZ values; every one except NAVISION_CONF_PZ_ID is the lower-cased name of a PZ
 * property.
 */
package com.valdador.pwfl.client.pz;

public class IdPZ {

	public static final String NETTO_VALUE_PZ_ID = "nettovalue";
	public static final String ACCOUNT_PZ_ID = "account";
	public static final String MPK_PZ_ID = "mpk";
	public static final String DEPARTAMENT_CODE_PZ_ID = "departamentcode";
	/**
	 * Spelled as the PZ property contrtact.
	 */
	public static final String CONTRACT_PZ_ID = "contrtact";
	public static final String ACT_SEGMENT_PZ_ID = "actsegment";
	public static final String NAVISION_CONF_PZ_ID = "pzNAV";
	/**
	 * Id procesu, z którego wygenerowano pz
	 */
	public static final String ORDER_PROCESS_ID = "orderprocessid";

	/**
	 * Nazwa albo opis kosztu w tabelce
	 */
	public static final String COST_TYPE_ID = "costtypetab";

	/**
	 * Named PROJECT_ID but equal to the PZ property description.
	 */
	public static final String PROJECT_ID = "description";

}
