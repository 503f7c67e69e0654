/*
 * Property names for order records, written in camelCase unlike the snake_case field ids in
 * IdFaktury. PURCHARSER and PURCHARSERLOGI hold the keys for the purchaser's full name and user
 * name.
 */
package com.valdador.pwfl.client.faktury;

public class IdOknoPZ {

	public static final String COMPANY_SYMBOL = "companySymbol";
	public static final String NIP = "nip";
	public static final String ID = "id";
	public static final String NUMBER = "number";
	public static final String PURCHARSER = "purchaserFullName";
	public static final String PURCHARSERLOGI = "purchaserUserName";
	public static final String NAME = "name";
	public static final String ORDER_DATE = "orderDate";
	public static final String ORDER_TYPE = "orderType";
	public static final String ORDER_NETTO_VALUE = "orderNettoValue";

}
