/*
 * Decides whether an invoice's net amount stays within a company's tolerance of the sum of its
 * item lines. getToleranceData loads the company's percentage and amount limits from the tolerance
 * table. getNetValue and getNetTableValue turn the form's comma-decimal strings into two-place
 * BigDecimals, and checkToleration compares them against those limits.
 */
package com.valdador.pwfl.client.faktury.tools;

import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.type.StandardBasicTypes;

public class ToleranceTools {

	private static final String tableName = "pm_company_tolerance_limit";
	private static final String procentageColumnId = "procentagelimit";
	private static final String costColumnId = "costlimit";
	private static final String companySymbolId = "companysymbol";

	public static String TOLERANCE_OK = "TAK";
	public static String TOLERANCE_FAIL = "NIE";

	public static String getTablename() {
		return tableName;
	}

	public static String getProcentageColumnId() {
		return procentageColumnId;
	}

	public static String getCostColumnId() {
		return costColumnId;
	}

	public static String getCompanySymbolId() {
		return companySymbolId;
	}

	public ToleranceTools() {
	}

	/**
	 * Sprawdza czy roznica kwoty netto pomiedzy wartoscia netto a suma pozycji nie przekracza tolerancji
	 * procentowej ani kwotowej
	 */
	public static boolean checkToleration(BigDecimal toleranceProcentage, BigDecimal netTolerance, BigDecimal netTableValue, BigDecimal netValue) {
		BigDecimal divisor = new BigDecimal(100);
		// Dividing by 100 always terminates, so no MathContext is needed.
		// The fraction is kept unrounded, so 2.5% gives 0.025.
		BigDecimal exponent = toleranceProcentage.divide(divisor);
		// Worked case: 2% of a net value of 100.00 is 2.0000. With an item sum of 98.00 the
		// difference is 2.00, so with an amount limit of 5.00 both checks pass. An item sum of
		// 97.00 gives 3.00 and fails the percentage limit.
		BigDecimal valueFromProcent = netValue.multiply(exponent);
		BigDecimal result = netValue.subtract(netTableValue);
		// compareTo != 1 means the difference is at most the limit, and both limits must hold; a
		// negative difference, where the items exceed the net value, passes any non-negative
		// limits.
		if( result.compareTo(valueFromProcent) != 1 && result.compareTo(netTolerance) != 1){
			return true;
		}
		return false;
	}

	/**
	 * Pobiera z bazy danych dane dotyczace tolerancji dla podanej spolki
	 */
	public static Map<String, BigDecimal> getToleranceData(String filterValue) {
		Map<String, BigDecimal> tolerancaData = new HashMap<String, BigDecimal>();
		// Column names come from the constants and the company symbol is bound as the :company
		// parameter; DISTINCT merges identical limit rows for one company.
		String query = "SELECT DISTINCT " + procentageColumnId + ", " + costColumnId + " FROM " + tableName + " WHERE " + companySymbolId + "=:company";
		SQLBuilder builder = new SQLBuilder(query);
		builder.addScalar(procentageColumnId, StandardBasicTypes.STRING);
		builder.addScalar(costColumnId, StandardBasicTypes.STRING);
		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("company", filterValue);
		builder.setParameters(condition);
		SQLFinder finder = FinderFactory.getSQLFinder();
		List<Map<String, Object>>result = finder.find(builder);
		// Exactly one distinct limit pair is required: no row, or two differing pairs for the same
		// symbol, throws IllegalStateException.
		if(result.size() != 1){
			throw new IllegalStateException("W tabeli " + tableName + " brakuje wpisu dla spółki " + filterValue + " lub występują duplikaty symboli spółek");
		}
		tolerancaData = convertToDoubleObjectMap(result.get(0));
		return tolerancaData;
	}

	/**
	 * Konwertuje mape wartosci na BigDecimal
	 */
	private static Map<String, BigDecimal> convertToDoubleObjectMap(Map<String, Object> map){
		Map<String, BigDecimal> doubleObjectMap = new HashMap<String, BigDecimal>();
		Set<String> mapKeys = map.keySet();
		for(String key: mapKeys){
			// Values arrive as strings, so commas become dots before parsing, and each value is
			// rounded to two places half-down: "2,345" becomes 2.34 and "2,346" becomes 2.35. A
			// null value turns into the text "null" and throws NumberFormatException.
			String value = String.valueOf(map.get(key)).replaceAll(",", ".");
			doubleObjectMap.put(key, new BigDecimal(value).setScale(2, RoundingMode.HALF_DOWN));
		}
		return doubleObjectMap;
	}

	/**
	 * Sumuje wartosci netto z kolumny tabeli
	 */
	public static BigDecimal getNetTableValue(Map<String, String> context, String tableColumnId) {
		BigDecimal sum = new BigDecimal(0);
		sum.setScale(2, RoundingMode.HALF_DOWN);
		List<Map<String, String>> records = ClientParserTools.convertFromMapStringToListOfMaps(context, tableColumnId);
		BigDecimal lineValue = null;
		for(Map<String, String> line: records){
			// Empty cells are skipped, and each line is rounded to two places before it is added,
			// so the sum of rounded lines can differ from a rounded sum.
			if(!line.get(tableColumnId).isEmpty()){
				lineValue = new BigDecimal(line.get(tableColumnId).replace(",", "."));
				lineValue = lineValue.setScale(2, RoundingMode.HALF_DOWN);
				sum = sum.add(lineValue);
			}
		}
		return sum.setScale(2, RoundingMode.HALF_DOWN);
	}

	/**
	 * Zwraca wartosc netto konwertując ja na BigDecimal
	 */
	public static BigDecimal getNetValue(String value){
		// Accepts a comma or a dot as the decimal separator; non-numeric text throws
		// NumberFormatException.
		value = value.replace(",", ".");
		BigDecimal netValue = new BigDecimal(value);
		return netValue.setScale(2, RoundingMode.HALF_DOWN);
	}

}
