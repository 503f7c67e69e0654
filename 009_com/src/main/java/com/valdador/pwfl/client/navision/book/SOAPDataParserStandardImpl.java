/*
 * Parses dates with ClientParserTools and prints them through a per-thread formatter. Text is
 * truncated by length, dimension values are cut at the first "|", and numbers fall back to "0.00".
 */
package com.valdador.pwfl.client.navision.book;

import com.valdador.pwfl.client.tools.ClientParserTools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SOAPDataParserStandardImpl implements SOAPDataParser {

    /**
     * One formatter per thread, as SimpleDateFormat keeps mutable state. It outputs month/day/year
     * with a two-digit month and day.
     */
    private static final ThreadLocal<SimpleDateFormat> SAP_DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy"));

    @Override
    public String convertDate(String date) {
        // The fifth of March is printed as 03/05 followed by the four-digit year.
        Date dDate = ClientParserTools.convertDateFromStringToDate(date);
        return SAP_DATE_FORMAT.get().format(dDate);
    }

    @Override
    public String cutText(String text, int noOfSign) {
        String result = "";
        if (text != null) {
            // Null gives an empty string. "ABCDEFG" with a limit of 5 gives "ABCDE", and shorter
            // text is returned whole.
            if (text.length() >= noOfSign) {
                result = text.substring(0, noOfSign);
            } else {
                result = text;
            }
        }
        return result;
    }

    @Override
    public String getDimensionCodeFromDimentionValue(String dimensionValue) {
        String result = "";
        if (dimensionValue != null) {
            // "K100 | Sales" gives "K100". A value made only of separators splits into an empty
            // array, so the whole trimmed input is returned.
            String[] aDimensionValue = dimensionValue.split("\\|");
            if (aDimensionValue.length > 0) {
                result = aDimensionValue[0].trim();
            } else {
                result = dimensionValue.trim();
            }
        }
        return result;
    }

    @Override
    public String converNo(String no) {
        // Any parsing exception leaves "0.00". A parsed value uses Double's text form, so 12.5
        // becomes "12.5", not "12.50".
        String result = "0.00";
        try {
            Double value = ClientParserTools.convertToDouble(no);
            result = String.valueOf(value);
        } catch (Exception e) {
            // unparsable input keeps the default value
        }
        return result;
    }

}
