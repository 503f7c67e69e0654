/*
 * Static helpers shared by the form validators. They read field ids and values from the positional
 * CustomParameter array, where "NULL", "BRAK" or a "null" value marks an unused slot. They mark
 * blank form fields and table cells with errors, test a field value against a list of expected
 * values, and compare two yyyy-MM-dd dates by a named relation. One more checks whether the
 * process has a comment from a given activity. The methods hold no state apart from the logger.
 */
package com.valdador.pwfl.client.validators;

import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ClientValidatorTools {

	static Logger log = Logger.getLogger(ClientValidatorTools.class);

	public static List<String> getFieldsIdsFormParams(CustomParameter[] customParameters, int firstRecord) {
		List<String> fieldsIds = new ArrayList<>();
		int noParametr = firstRecord;
		// Collects ids from firstRecord onward and stops at a null slot or an id of NULL or BRAK
		// in any case. It also stops at the last slot, which is never included. Example: with five
		// parameters and firstRecord 1, at most the ids of slots 1 to 3 are returned.
		while (noParametr != customParameters.length - 1 && customParameters[noParametr] != null
				&& !customParameters[noParametr].getId().equalsIgnoreCase("NULL")
				&& !customParameters[noParametr].getId().equalsIgnoreCase("BRAK")) {
			fieldsIds.add(customParameters[noParametr].getId());
			noParametr++;
		}
		return fieldsIds;
	}

	public static List<String> validateRecord(Map<String, String> record, String idColumCompare, int lineNo,
											  List<String> sResultMsg, String sTableId, ValidationErrors validationErrors) {
		for (String id : record.keySet()) {
			// Every key except idColumCompare whose value is blank gets an error. Underscores in
			// the key become spaces in the message. The error row is lineNo - 1 while the message
			// shows lineNo, so callers pass a 1-based line number.
			if (!(idColumCompare != null && id.equals(idColumCompare)) && record.get(id).trim().isEmpty()) {
				validationErrors.addVariableSetFieldError(sTableId, lineNo - 1, id,
						"Pozycja " + id.replace("_", " ") + " w lini " + lineNo + " jest wymagana");
			}
		}

		// sResultMsg is handed back as it was passed in. This method only adds errors.
		return sResultMsg;
	}

	public static String getCustomParameterValueOrStandard(CustomParameter customParameter, String sStandard) {
		// The literal "null", in any case, means the parameter was left unset, so the fallback is
		// returned instead.
		if (customParameter.getValue().equalsIgnoreCase("null") == false) {
			return customParameter.getValue();
		} else {
			return sStandard;
		}
	}

	public static String validateFieldFromForm(Map<String, String> formValues, ValidationErrors validationErrors,
			String sError) {
		String sResult = "";

		for (String sId : formValues.keySet()) {
			// Every blank value is marked, not just the first. The returned text is non-empty as
			// soon as any field is blank.
			if (formValues.get(sId).trim().isEmpty()) {
				sResult = "Sprawdź formularz";
				validationErrors.addFormFieldError(sId, sError);
			}
		}

		return sResult;
	}

	public static Map<String, String> getFileToCheck(CustomParameter[] customParameter, int iFirstIndex) {
		Map<String, String> result = new HashMap<String, String>();

		for (int i = iFirstIndex; i < customParameter.length; i++) {
			// Keys are parameter ids and values are their values. Slots whose value is "null" are
			// skipped, and a repeated id keeps the later value.
			if (customParameter[i].getValue().equalsIgnoreCase("null") == false) {
				result.put(customParameter[i].getId(), customParameter[i].getValue());
			}
		}

		return result;
	}

	public static boolean checkCondition(CustomParameter field, CustomParameter expectValue, CustomParameter isEqual) {
		String sIsEquals = isEqual.getValue();
		// Any value other than TAK, in any case, means the field must not hold any of the expected
		// values.
		boolean bIsEquals = sIsEquals.equalsIgnoreCase("TAK");

		// True when membership agrees with the mode. With TAK the field must be one of the
		// expected values; otherwise it must be none of them.
		if ((bIsEquals && consistValue(field, expectValue))
				|| (bIsEquals == false && consistValue(field, expectValue) == false)) {
			return true;
		} else {
			return false;
		}

	}

	private static boolean consistValue(CustomParameter fieldId, CustomParameter expectValue) {
		String sExpectValues = expectValue.getValue();

		// An empty list matches nothing. With TAK the condition then fails; otherwise it holds.
		if (sExpectValues.isEmpty()) {
			return false;
		}

		// Alternatives are separated by @, and both sides are trimmed before comparing. For
		// example, "A@ B" accepts "B " but not "b".
		String[] aExpectValues = sExpectValues.split("@");
		String sValue = fieldId.getValue();
		sValue = sValue.trim();

		for (String sExpectValue : aExpectValues) {
			if (sExpectValue.trim().equals(sValue)) {
				return true;
			}
		}

		return false;
	}

	public static boolean compareDateInForm(CustomParameter firstParameter, CustomParameter secondParameter,
			CustomParameter condition, String sComment) {
		String sCondition = condition.getValue().trim();
		String sFirstParameter = firstParameter.getValue();
		String sSecondParameter = secondParameter.getValue();

		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date dFirstDate = df.parse(sFirstParameter);
			Date dSecondDate = df.parse(sSecondParameter);

			// Date.compareTo returns exactly -1, 0 or 1, which the branches below rely on.
			int dateCompareResult = dFirstDate.compareTo(dSecondDate);

			boolean result = false;
			// Condition names are case-sensitive, and an unknown one yields false. Example: a
			// first date later than the second gives true for "wieksza" or "wiekszaRowna" and
			// false for "mniejsza".
			if (dateCompareResult == 1 && (sCondition.equals("wieksza") || sCondition.equals("wiekszaRowna"))) {
				result = true;
			} else if (dateCompareResult == 0
					&& (sCondition.equals("rowna") || sCondition.equals("wiekszaRowna") || sCondition.equals("mniejszaRowna"))) {
				result = true;
			} else if (dateCompareResult == -1 && (sCondition.equals("mniejsza") || sCondition.equals("mniejszaRowna"))) {
				result = true;
			}

			return result;
		} catch (Exception ex) {
			log.error("Wystąpił błąd walidacji: ");
			log.error(ex.getMessage());
			return false;
		}
	}

	public static boolean checkCommentInCurrentTask(String sProcessId, String sActivityId) {
		boolean bResult = false;

		CommentService commentService = ServiceFactory.getCommentService();
		List<Comment> alComments = commentService.getCommentsForProcess(sProcessId);

		for (Comment comment : alComments) {
			// One comment whose activity id matches, ignoring case, is enough. The comment service
			// must return a list, since it is iterated directly.
			if (comment.getActivityId().compareToIgnoreCase(sActivityId) == 0) {
				bResult = true;
				break;
			}
		}

		return bResult;
	}
}
