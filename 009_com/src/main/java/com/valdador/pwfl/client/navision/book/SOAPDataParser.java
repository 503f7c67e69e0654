/*
 * Formatting rules for values placed in workflow requests: dates, text length, dimension codes and
 * numbers.
 */
package com.valdador.pwfl.client.navision.book;

public interface SOAPDataParser {
    public String convertDate(String date);

    public String cutText(String text, int noOfSign);

    public String getDimensionCodeFromDimentionValue(String dimensionValue);

    public String converNo(String no);
}
