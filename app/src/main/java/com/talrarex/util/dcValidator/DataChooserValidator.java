package com.talrarex.util.dcValidator;

import com.talrarex.util.dcValidator.CacheValidator.DataChooserCache;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataFields;

import lombok.Getter;

/**
 * Checks the data chooser values of one activity's form. An empty value is always allowed; a
 * value already found invalid for the activity is refused, with an error naming the mapping that
 * holds it.
 */
public class DataChooserValidator {

	private final String activityId;

	@Getter
	private DcValidationError validationError;

	/**
	 * Only the activity counts; callers pass the process and its data fields still.
	 */
	public DataChooserValidator(String processId, String activityId, DataFields dataFields) {
		this.activityId = activityId;
	}

	public boolean validateDataChooser(DataChooserToValidate dataChooser) {
		validationError = null;
		String value = dataChooser.getValue();
		if (StringUtils.isEmpty(value) || !DataChooserCache.get().isInvalidValue(activityId, value)) {
			return true;
		}
		validationError = new DcValidationError("Invalid value " + value + " of data chooser "
				+ dataChooser.getName(), dataChooser.getRootMapping());
		return false;
	}

}
