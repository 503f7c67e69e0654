/*
 * Formats the audit parameters of a document-class association update into an ordered display map.
 * The base class and displayed-index values are copied as they are. The associated class may be an
 * "old;new" pair rendered with " > ". The old and new associated-index lists are rewritten from
 * "a,b;c,d" into arrow pairs. Any exception, including a malformed index pair, is logged and
 * yields an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateDocumentClassAssociationFormatter extends Formatter {

	private static final Logger log = LoggerFactory.getLogger(UpdateDocumentClassAssociationFormatter.class);

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> auditParams) {
		try {
			String baseClass = auditParams.get(baseClassKey);
			String associatedClass = auditParams.get(associatedClassKey);
			String associatedIndexes = auditParams.get(associatedIndexesKey);
			String oldAssociatedIndexes = auditParams.get(oldAssociatedIndexesKey);
			String displayedIndexes = auditParams.get(displayedIndexesKey);
			String oldDisplayedIndexes = auditParams.get(oldDisplayedIndexesKey);
			String separator = auditParams.get(separatorKey);

			LinkedHashMap<String, String> formatedMap = new LinkedHashMap<String, String>();
			formatedMap.put(AuditParamsNames.BASE_CLASS.toString(), baseClass);
			// Only the associated class gets the "old;new" rendering. The base class is shown raw.
			formatedMap.put(AuditParamsNames.ASSOCIATED_CLASS.toString(), getDocumentClassName(associatedClass));
			// Both index values, when not blank, must be well formed. Otherwise the exception turns
			// the whole result into an empty map.
			formatedMap.put(AuditParamsNames.NEW_ASSOCIATED_INDEXES.toString(), getAssociatedIndexes(associatedIndexes));
			// Old and new index lists use the same pair syntax and rendering.
			formatedMap.put(AuditParamsNames.OLD_ASSOCIATED_INDEXES.toString(), getAssociatedIndexes(oldAssociatedIndexes));
			formatedMap.put(AuditParamsNames.NEW_DISPLAYED_INDEXES.toString(), displayedIndexes);
			formatedMap.put(AuditParamsNames.OLD_DISPLAYED_INDEXES.toString(), oldDisplayedIndexes);
			formatedMap.put(AuditParamsNames.SEPARATOR.toString(), separator);

			return formatedMap;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<String, String>();
		}
	}

	// a value of the form "old;new" is rendered as "old > new"
	private String getDocumentClassName(String documentClass) {
		// Without a limit, split drops trailing empty parts, so "A;" yields one part and is
		// returned unchanged. "A;B;C" renders as "A > B".
		if (StringUtils.isNotBlank(documentClass) && 1 < documentClass.split(";").length) {
			String[] documentClasses = documentClass.split(";");
			return documentClasses[0] + " > " + documentClasses[1];
		}
		return documentClass;
	}

	// indexes are given as "a,b;c,d" pairs and rendered as "a -> b; c -> d"
	private String getAssociatedIndexes(String indexes) {
		// Blank input is returned unchanged, so null stays null and whitespace stays whitespace.
		if (StringUtils.isBlank(indexes)) {
			return indexes;
		}
		// For example, "a,b;c,d" is split into "a,b" and "c,d", each becomes "a -> b" and "c ->
		// d", and the results are joined as "a -> b; c -> d".
		return Arrays.stream(indexes.split(";"))
				.map(this::getIndexesPair)
				.collect(Collectors.joining("; "));
	}

	private String getIndexesPair(String joinedIndexes) {
		// A part without a comma has only one element, and indexing it fails. Extra elements after
		// the second are ignored, so "a,b,c" renders as "a -> b".
		String[] indexes = joinedIndexes.split(",");
		return indexes[0] + " -> " + indexes[1];
	}

	/**
	 * Raw input keys. They must match the incoming map's keys exactly.
	 */
	private static final String baseClassKey = "baseClass";
	private static final String associatedClassKey = "associatedClass";
	private static final String associatedIndexesKey = "associatedIndexes";
	private static final String oldAssociatedIndexesKey = "oldAssociatedIndexes";
	private static final String displayedIndexesKey = "displayedIndexes";
	private static final String oldDisplayedIndexesKey = "oldDisplayedIndexes";
	private static final String separatorKey = "separator";

}
