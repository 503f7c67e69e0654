/*
 * Implements the form translator by building hierarchical lookup keys from the package, process
 * and activity ids of the caller's context and resolving them in that context's locale. Message
 * keys go through the injected Spring MessageSource. Most definition texts go through an I18Nxpdl
 * created on each call for the locale, chart texts go through I18NCustom, and document class names
 * go through DocumentClassService taken from the Spring context. Methods that have a Locale
 * overload delegate to it, so both overloads give the same result for the same locale. No state is
 * kept between calls apart from the message source.
 */
package com.valdador.pwfl.form.language;

import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.locale.ProcessLocale;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.form.stereotype.Translator;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.SpringContext;

import java.util.Locale;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

@Translator("formTranslator")
public class FormTranslatorImpl implements FormTranslator {
	
	/**
	 * Spring injects this; only the two translateMessage overloads read from it.
	 */
	@Autowired
	private MessageSource messageSource;

	@Override
	public String translateMessage(ActivityTranslationInfo activityInfo, String messageKey) {
		return translateMessage(activityInfo.getLocale(), messageKey);
	}
	
	@Override
	public String translateMessage(Locale locale, String messageKey) {
		// Passing the key as the default message makes a missing translation come back as the key
		// itself, so a key with no entry in the locale, such as "Lp", is shown as "Lp" instead of
		// raising NoSuchMessageException; no message arguments are supplied.
		return messageSource.getMessage(messageKey, null, messageKey, locale);
	}

	@Override
	public String translateProcessName(ActivityInfo activityInfo) {
		
		// A translation that ProcessLocale returns for the running process takes precedence over
		// anything defined for the process definition.
		String translation = ProcessLocale.getProcessTranslation(activityInfo.getProcessId(), activityInfo.getLocale());
		if (translation != null) 
			return translation;
		
		I18Nxpdl i18nXpdl = new I18Nxpdl(activityInfo.getLocale());
		String packageId = activityInfo.getPackageId();
		String processDefId = activityInfo.getProcessDefId();
		String processName = activityInfo.getProcessName();
		
		// Every occurrence of the literal marker process_name_mask is replaced by the translated
		// mask of the definition; for example, a name "process_name_mask 17" with a mask
		// translation "Order" becomes "Order 17". processName must not be null here, because
		// contains is called on it.
		if (processName.contains("process_name_mask")) {
			String processNamePrefix = i18nXpdl.getString(XpdlKey.forPackage(packageId)
					.forProcess(processDefId)
					.forProcessNameMask().getKey());
			return processName.replace("process_name_mask", processNamePrefix);
		}

		// Otherwise the untranslated process name is passed as the default for the process key.
		return i18nXpdl.getStringWithDefault(XpdlKey.forPackage(packageId)
				.forProcess(processDefId)
				.getKey(), processName);
		
	}

	@Override
	public String translateActivityName(ActivityInfo activityInfo) {
		
		// Each call builds its own I18Nxpdl for the activity's locale, and the activity's own name
		// is passed as the default.
		I18Nxpdl i18nXpdl = new I18Nxpdl(activityInfo.getLocale());
		String packageId = activityInfo.getPackageId();
		String processDefId = activityInfo.getProcessDefId();
		String activityDefId = activityInfo.getActivityDefId();
		String activityName = activityInfo.getActivityName();
		
		return i18nXpdl.getStringWithDefault(XpdlKey.forPackage(packageId)
				.forProcess(processDefId)
				.forActivity(activityDefId)
				.getKey(), activityName);
	}

	@Override
	public String translateActivityDescription(ActivityInfo activityInfo) {

		I18Nxpdl i18nXpdl = new I18Nxpdl(activityInfo.getLocale());
		String packageId = activityInfo.getPackageId();
		String processDefId = activityInfo.getProcessDefId();
		String activityDefId = activityInfo.getActivityDefId();
		String activityDescription = activityInfo.getActivityDescription();
		
		// getKeyDesc targets the description entry of the same activity key that
		// translateActivityName reads with getKey.
		return i18nXpdl.getStringWithDefault(XpdlKey.forPackage(packageId)
				.forProcess(processDefId)
				.forActivity(activityDefId)
				.getKeyDesc(), activityDescription);
	}

	@Override
	public String translateVariableName(ActivityTranslationInfo activityInfo,
			DataField dataField) {
		
		Locale locale = activityInfo.getLocale();
		String packageId = activityInfo.getPackageId();
		String processDefId = activityInfo.getProcessDefId();
		
		// Delegates so that both overloads build the same data field key.
		return translateVariableName(locale, dataField, packageId, processDefId);
	}
	
	@Override
	public String translateVariableName(Locale locale,
			DataField dataField, String packageId, String processDefId) {

		I18Nxpdl i18nXpdl = new I18Nxpdl(locale);
		// The key is formed from the data field's id while its name is only the default, so
		// renaming a field changes the default but not the key.
		String variableId = dataField.getId();
		String variableName = dataField.getName();

		return i18nXpdl.getStringWithDefault(XpdlKey.forPackage(packageId)
				.forProcess(processDefId)
				.forDataField(variableId)
				.getKey(), variableName);
	}

	@Override
	public String translateVariableDescription(
			ActivityTranslationInfo activityInfo, DataField dataField) {

		I18Nxpdl i18nXpdl = new I18Nxpdl(activityInfo.getLocale());
		String packageId = activityInfo.getPackageId();
		String processDefId = activityInfo.getProcessDefId();
		String variableId = dataField.getId();
		String variableDescription = dataField.getDescription();

		return i18nXpdl.getStringWithDefault(XpdlKey.forPackage(packageId)
				.forProcess(processDefId)
				.forDataField(variableId)
				.getKeyDesc(), variableDescription);
	}

	@Override
	public String translateVariableSetTitle(
			ActivityTranslationInfo activityInfo, int variableSetNo, String variableSetId, String defaultTitle) {

		I18Nxpdl i18nXpdl = new I18Nxpdl(activityInfo.getLocale());
		String packageId = activityInfo.getPackageId();
		String processDefId = activityInfo.getProcessDefId();
		String activityDefId = activityInfo.getActivityDefId();

		// Both keys are built up front; the id-based key is passed first and the number-based key
		// second, ahead of defaultTitle, matching the fallback order described on the interface.
		String keyWithId =  XpdlKey.forPackage(packageId)
				.forProcess(processDefId)
				.forActivity(activityDefId)
				.forVariableSet(variableSetId)
				.getKey();

		String keyWithNo = XpdlKey.forPackage(packageId)
				.forProcess(processDefId)
				.forActivity(activityDefId)
				.forVariableSet(variableSetNo)
				.getKey();

		return i18nXpdl.getStringWithDefault(keyWithId, keyWithNo, defaultTitle);
	}

	@Override
	public String translateActionAcceptButtonText(
			ActivityTranslationInfo activityInfo, String actionName, String defaultTitle) {

		I18Nxpdl i18nXpdl = new I18Nxpdl(activityInfo.getLocale());
		String packageId = activityInfo.getPackageId();
		String processDefId = activityInfo.getProcessDefId();
		String activityDefId = activityInfo.getActivityDefId();

		String acceptButton =  XpdlKey.forPackage(packageId)
				.forProcess(processDefId)
				.forActivity(activityDefId)
				.forActionButton(actionName)
				.getKey();

		return i18nXpdl.getStringWithDefault(acceptButton,defaultTitle);
	}
	@Override
	public String translateGeneratePdfButtonText(
			ActivityTranslationInfo activityInfo, String pdf_template_name, String defaultTitle) {

		I18Nxpdl i18nXpdl = new I18Nxpdl(activityInfo.getLocale());
		String packageId = activityInfo.getPackageId();
		String processDefId = activityInfo.getProcessDefId();
		String activityDefId = activityInfo.getActivityDefId();

		// replaceAll treats " " as a regex matching one plain space, so each space becomes one
		// underscore ("Invoice  copy" gives "Invoice__copy") while tabs stay as they are; a null
		// template name throws before any lookup.
		String key =  XpdlKey.forPackage(packageId)
				.forProcess(processDefId)
				.forActivity(activityDefId)
				.forPdfButton(pdf_template_name.replaceAll(" ","_"))
				.getKey();

		return i18nXpdl.getStringWithDefault(key,defaultTitle);
	}
	
	@Override
	public String translateAddFileButtonText(ActivityTranslationInfo activityInfo, String documentClassName, String defaultTitle) {
		I18Nxpdl i18nXpdl = new I18Nxpdl(activityInfo.getLocale());
		String packageId = activityInfo.getPackageId();
		String processDefId = activityInfo.getProcessDefId();
		String activityDefId = activityInfo.getActivityDefId();

		// Applies the same space-to-underscore rule as the PDF button key, here to the document
		// class name.
		String key =  XpdlKey.forPackage(packageId)
				.forProcess(processDefId)
				.forActivity(activityDefId)
				.forAddFileButton(documentClassName.replaceAll(" ","_"))
				.getKey();

		return i18nXpdl.getStringWithDefault(key,defaultTitle);
	}

	@Override
	public String translateDocumentClassName(Locale locale, String documentClassName) {
		// The service is fetched from the Spring context on every call rather than injected.
		DocumentClassService documentClassService = SpringContext.getBean(DocumentClassService.class);
		DocumentClass documentClass = documentClassService.getDocumentClass(documentClassName);
		// An unknown class name is returned unchanged; a known one is translated through its id as
		// the NAME field in the given locale.
		if (documentClass != null){
			return documentClassService.getDocumentClassTranslation(documentClass.getId(), TranslatedFieldType.NAME, locale);
		} else {
			return documentClassName;
		}
	}

	@Override
	public String translateChartText(ActivityTranslationInfo activityInfo, String text) {
		// Unlike the other texts, chart text is looked up in I18NCustom with the text itself as
		// the key, and no default is supplied.
		I18NCustom i18nCustom = new I18NCustom(activityInfo.getLocale());
		return i18nCustom.getString(text); 
	}
	
	@Override
	public String translateDataChooserMapping(ActivityTranslationInfo activityInfo, String dataChooserId, String mappingName, String defaultTranslation) {
		String packageId = activityInfo.getPackageId();
		String processDefId = activityInfo.getProcessDefId();
		
		// The key carries no activity id and ends with getMapping for the mapping name instead of
		// getKey, so one mapping translation serves every activity of the process.
		String key = XpdlKey.forPackage(packageId)
			.forProcess(processDefId)
			.forDataChooser(dataChooserId)
			.getMapping(mappingName);
		
		return new I18Nxpdl(activityInfo.getLocale()).getStringWithDefault(key, defaultTranslation);
	}

	@Override
	public String translateLabelName(ActivityTranslationInfo activityInfo, String labelId, String defaultTranslation) {
		String packageId = activityInfo.getPackageId();
		String processDefId = activityInfo.getProcessDefId();

		// Labels are also keyed at process level, so the same label id resolves the same way in
		// every activity.
		String key = XpdlKey.forPackage(packageId)
				.forProcess(processDefId)
				.forLabel(labelId)
				.getKey();

		return new I18Nxpdl(activityInfo.getLocale()).getStringWithDefault(key, defaultTranslation);
	}
}
