/*
 * Steps SupplyDecree runs for each attached PZ record: look for a matching result row, merge into
 * it or append a new one, then convert the rows for the activity context and blank unused fields.
 */
package com.valdador.pwfl.client.pz;

import java.util.List;
import java.util.Map;

public interface SupplayDecreeStrategy {

	boolean checkLineExistInResult(Map<String, String> record, List<Map<String, String>> resultList);

	void addToExistingLine(Map<String, String> record, List<Map<String, String>> resultList);

	void addNewLine(Map<String, String> record, List<Map<String, String>> resultList);

	Map<String, Object> convertToMap(List<Map<String, String>> dataToSaveInProcess);

	void cleanOtherFields(Map<String, Object> mActivityContext);

}
