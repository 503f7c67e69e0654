/*
 * Formats the audit parameters of a document-class update into an ordered display map. Every field
 * is inserted, even when null. Names, description and icon values pass through the inherited
 * getCustomName, the three flags through translateBooleanValue with the request locale, and the
 * expiration type through the static helpers below. Those helpers map codes to messages and render
 * an "old;new" change. Any exception is logged and yields an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public class UpdateDocClassFormatter extends Formatter {

	private static final Logger log = LoggerFactory.getLogger(UpdateDocClassFormatter.class);

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> auditParams) {
		try {
			String docclassId = auditParams.get(docclassIdKey);
			String docclassName = auditParams.get(docclassNameKey);
			String docclassDescr = auditParams.get(docclassDescrKey);
			String maxFileSize = auditParams.get(maxFileSizeKey);
			String expireDocumentType = auditParams.get(expireDocumentTypeKey);
			String docclassExpiretion = auditParams.get(docclassExpiretionKey);
			String docclassExpiretion2 = auditParams.get(docclassExpiretion2Key);
			String docclassExpiretion3 = auditParams.get(docclassExpiretion3Key);
			String directoryName = auditParams.get(directoryNameKey);
			String docclassEncoding = auditParams.get(docclassEncodingKey);
			String docclassComperssing = auditParams.get(docclassComperssingKey);
			String cipherAlgorithmName = auditParams.get(cipherAlgorithmKey);
			String keyLenghtName = auditParams.get(keyLenghtKey);
			String logicalConnectionName = auditParams.get(logicalConnectionKey);
			String docclassIndexingName = auditParams.get(docclassIndexingKey);
			String icon = auditParams.get(iconKey);
			String iconColor = auditParams.get(iconColorKey);
			// Read once and shared by the three boolean translations.
			Locale locale = LocaleContextHolder.getLocale();

			LinkedHashMap<String, String> formatedMap = new LinkedHashMap<String, String>();
			// Unlike filters elsewhere, no blank check is done here: every key is inserted, so the
			// display always lists all fields in this order.
			formatedMap.put(AuditParamsNames.DOC_CLASS_ID.toString(), docclassId);
			formatedMap.put(AuditParamsNames.DOC_CLASS_NAME.toString(), getCustomName(docclassName));
			formatedMap.put(AuditParamsNames.DOCCLASSDESCR.toString(), getCustomName(docclassDescr));
			formatedMap.put(AuditParamsNames.MAXFILESIZE.toString(), maxFileSize);
			// For example, "dayCnt;period" becomes the AUDIT_PARAM_DOCCLASSEXPIRETION message,
			// then " > ", then the AUDIT_PARAM_DOCCLASSEXPIRETION3 message.
			formatedMap.put(AuditParamsNames.EXPIREDOCUMENTTYPE.toString(), translateExpirationType(expireDocumentType));
			formatedMap.put(AuditParamsNames.DOCCLASSEXPIRETION.toString(), docclassExpiretion);
			formatedMap.put(AuditParamsNames.DOCCLASSEXPIRETION2.toString(), docclassExpiretion2);
			formatedMap.put(AuditParamsNames.DOCCLASSEXPIRETION3.toString(), docclassExpiretion3);
			formatedMap.put(AuditParamsNames.DOC_CLASS_DIRECTORY_NAME.toString(), directoryName);
			formatedMap.put(AuditParamsNames.DOCCLASSENCODING.toString(), translateBooleanValue(docclassEncoding, locale));
			formatedMap.put(AuditParamsNames.DOCCLASSCOMPERSSING.toString(), translateBooleanValue(docclassComperssing, locale));
			formatedMap.put(AuditParamsNames.CIPHERALGORITHM.toString(), cipherAlgorithmName);
			formatedMap.put(AuditParamsNames.KEYLENGHT.toString(), keyLenghtName);
			formatedMap.put(AuditParamsNames.LOGICALCONNECTION.toString(), logicalConnectionName);
			formatedMap.put(AuditParamsNames.DOCCLASSINDEXING.toString(), translateBooleanValue(docclassIndexingName, locale));

			formatedMap.put(AuditParamsNames.ICON.toString(), getCustomName(icon));
			formatedMap.put(AuditParamsNames.ICON_COLOR.toString(), getCustomName(iconColor));

			return formatedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new LinkedHashMap<String, String>();
		}
	}

	// a value of the form "old;new" is rendered as "old > new"
	static String translateExpirationType(String expirationType) {
		// The limit -1 keeps trailing empty parts, so "dayCnt;" splits into two parts. The empty
		// second part renders as the "Brak" message. Only the first two parts are used, so "a;b;c"
		// ignores "c".
		if (StringUtils.isNotBlank(expirationType) && 1 < expirationType.split(";", -1).length) {
			String[] expirationTypes = expirationType.split(";", -1);
			return translateExpirationTypeName(expirationTypes[0]) + " > " + translateExpirationTypeName(expirationTypes[1]);
		}
		// A null type is treated as an empty string and maps to the "Brak" message.
		return translateExpirationTypeName(expirationType);
	}

	/**
	 * Matches exactly three codes, case-sensitively. Unknown codes and codes that differ only in
	 * case also fall through to the default message.
	 */
	static String translateExpirationTypeName(String expirationType) {
		switch (StringUtils.defaultString(expirationType)) {
			case "dayCnt":
				return MessageHelper.getMessage("AUDIT_PARAM_DOCCLASSEXPIRETION");
			case "endDay":
				return MessageHelper.getMessage("AUDIT_PARAM_DOCCLASSEXPIRETION2");
			case "period":
				return MessageHelper.getMessage("AUDIT_PARAM_DOCCLASSEXPIRETION3");
			default:
				return MessageHelper.getMessage("Brak");
		}
	}

	/**
	 * Raw input keys, spelled as they stand. They must match the incoming map's keys exactly.
	 */
	private final String docclassIdKey = "docclassId";
	private final String docclassNameKey = "docclassName";
	private final String docclassDescrKey = "docclassDescr";
	private final String maxFileSizeKey = "maxFileSize";
	private final String expireDocumentTypeKey = "expireDocumentType";
	private final String docclassExpiretionKey = "docclassExpiretion";
	private final String docclassExpiretion2Key = "docclassExpiretion2";
	private final String docclassExpiretion3Key = "docclassExpiretion3";
	private final String directoryNameKey = "directoryName";
	private final String docclassEncodingKey = "docclassEncoding";
	private final String docclassComperssingKey = "docclassComperssing";
	private final String cipherAlgorithmKey = "cipherAlgorithm";
	private final String keyLenghtKey = "keyLenght";
	private final String logicalConnectionKey = "logicalConnection";
	private final String docclassIndexingKey = "docclassIndexing";

	private final String iconKey = "icon";
	private final String iconColorKey = "iconColor";
}
