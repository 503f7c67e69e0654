/*
 * Validates every row of a table held in process variables. The flat process map is turned into
 * one map per row for the given column ids, and each row's cells are checked in column order. A
 * blank cell gets a per-cell error and stops checking that row. When zero is not allowed, a cell
 * whose value converts to exactly zero also gets an error.
 */
package com.valdador.pwfl.client.validators;

import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.form.util.object.ValidationErrors;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ClientTableValidator {
	public static Logger log = Logger.getLogger(ClientTableValidator.class);
	private List<Map<String, String>> processValues;
	private String sTableId;
	private String aColumnIds[];
	private String sErrorMsg;
	private boolean canBeZero;

	public ClientTableValidator(Map<String, String> mProcessMap, String sTableId, String sErrorMsg, String... ids) {
		this.processValues = ClientParserTools.convertFromMapStringToListOfMaps(mProcessMap, ids);
		this.sTableId = sTableId;
		this.aColumnIds = ids;
		this.sErrorMsg = sErrorMsg;
		// Zero values are accepted unless setCanBeZero(false) is called before validate.
		this.canBeZero = true;
	}

	public void setCanBeZero(boolean canBeZero) {
		this.canBeZero = canBeZero;
	}

	public void validate(ValidationErrors validationErrors) {
		checkFieldsAreSupplement(validationErrors);
	}

	private void checkFieldsAreSupplement(ValidationErrors validationErrors) {
		int rowNum = 0;

		for (Map<String, String> record : processValues) {
			validateFields(validationErrors, record, rowNum);
			// Row indexes start at 0 and follow the list order. This is the row number passed to
			// addVariableSetFieldError.
			rowNum++;
		}
	}

	private void validateFields(ValidationErrors validationErrors, Map<String, String> record, int rowNum) {
		for (String columnId : aColumnIds) {
			String sRecordValue = record.get(columnId);
			log.debug("sRecordValue: " + sRecordValue + " columnId: " + columnId);
			if (sRecordValue.trim().isEmpty()) {
				validationErrors.addVariableSetFieldError(sTableId, rowNum, columnId, sErrorMsg);
				// The rest of the row is skipped, so a row gets at most one blank-cell error. That
				// error comes after any zero errors already added for earlier columns.
				break;
			} else if (canBeZero == false) {
				if (checkNoIsZero(sRecordValue)) {
					validationErrors.addVariableSetFieldError(sTableId, rowNum, columnId, sErrorMsg);
				}
			}
		}
	}

	private boolean checkNoIsZero(String value) {
		try {
			Double dValue = ClientParserTools.convertToDouble(value);
			// Only a value that converts to 0.0 counts as zero. A conversion failure is logged and
			// treated as non-zero, so it adds no error.
			if (dValue.compareTo(new Double(0)) != 0) {
				return false;
			}

			return true;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return false;
		}
	}
}
