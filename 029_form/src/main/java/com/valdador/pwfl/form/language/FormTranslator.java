package com.valdador.pwfl.form.language;

import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

import org.enhydra.shark.xpdl.elements.DataField;

/**
 * Translator services for translations related to the screens of activities in processes.
 */
public interface FormTranslator {


	/**
	 * Returns the translation of the value from the context of the activity of the process.
	 * </br></br>
	 * Translation is downloaded from the message source using a key with the following pattern:<br/>
	 * [the key for the translation given as a parameter]
	 */
	String translateMessage(ActivityTranslationInfo activityInfo, String messageKey);
	
	/**
	 * Returns the translation of the value for the given location.
	 * </br></br>
	 * Translation is downloaded from the message source using a key with the following pattern:<br/>
	 * [the key for the translation given as a parameter]
	 */
	String translateMessage(Locale locale, String messageKey);


	/**
	 * Returns the name translation of the process.
	 * </br></br>
	 * If no translation is set for the process itself, translation is downloaded from xpdl
	 * using a key with the following pattern:<br/>
	 * [packageId]/[processDefId]/name
	 */
	String translateProcessName(ActivityInfo activityInfo);

	/**
	 * Returns the name translation of the activity.
	 * </br></br>
	 * Translation is downloaded from xpdl using a key with the following pattern:<br/>
	 * [packageId]/[processDefId]/[activityId]/name
	 */
	String translateActivityName(ActivityInfo activityInfo);

	/**
	 * Returns the description translation of the activity.
	 * </br></br>
	 * Translation is downloaded from xpdl using a key with the following pattern:<br/>
	 * [packageId]/[processDefId]/[activityId]/desc
	 */
	String translateActivityDescription(ActivityInfo activityInfo);

	/**
	 * Returns the name translation of the variable.
	 * </br></br>
	 * Translation is downloaded from xpdl using a key with the following pattern:<br/>
	 * [packageId]/[processDefId]/df-[dataFieldId]/name
	 */
	String translateVariableName(ActivityTranslationInfo activityInfo, DataField dataField);
	
	/**
	 * Returns the name translation of the variable.
	 * </br></br>
	 * Translation is downloaded from xpdl using a key with the following pattern:<br/>
	 * [packageId]/[processDefId]/df-[dataFieldId]/name
	 */
	String translateVariableName(Locale locale, DataField dataField, String packageId, String processDefId);
	

	/**
	 * Returns the description translation of the variable.
	 * </br></br>
	 * Translation is downloaded from xpdl using a key with the following pattern:<br/>
	 * [packageId]/[processDefId]/df-[dataFieldId]/desc
	 */
	String translateVariableDescription(ActivityTranslationInfo activityInfo, DataField dataField);
	

	/**
	 * Returns the translation of the title of the bookmark for the variables .
	 * </br></br>
	 * Translation is downloaded from xpdl using the key with the following pattern:<br/>
	 * [packageId]/[processDefId]/[activityId]/vs-[variableSetId]</br>
	 * or using the fallback key:<br/>
	 * [packageId]/[processDefId]/[activityId]/vs-[variableSetNo]
	 */
	String translateVariableSetTitle(ActivityTranslationInfo activityInfo, int variableSetNo, String variableSetId, String defaultTitle);

	/**
	 * Returns the translation of the description of the action button.
	 * </br></br>
	 * Translation is downloaded from xpdl using a key with the following pattern:<br/>
	 * [packageId]/[processDefId]/[activityId]/abut-[acceptButtonName]
	 */
	String translateActionAcceptButtonText(ActivityTranslationInfo activityInfo, String acceptButtonName, String defaultTitle);

	/**
	 * Returns the translation of the button text generating pdf.
	 * </br></br>
	 * Translation is downloaded from xpdl using a key with the following pattern:<br/>
	 * [packageId]/[processDefId]/[activityId]/pbut-[pdf_template_name with spaces replaced by underscores]
	 */
	String translateGeneratePdfButtonText(ActivityTranslationInfo activityInfo, String pdf_template_name, String defaultTitle);

	/**
	 * Returns the translation of the text on the button adding file.
	 * </br></br>
	 * Translation is downloaded from xpdl using a key with the following pattern:<br/>
	 * [packageId]/[processDefId]/[activityId]/fbut-[documentClassName with spaces replaced by underscores]
	 */
	String translateAddFileButtonText(ActivityTranslationInfo activityInfo, String documentClassName, String defaultTitle);
	
	/**
	 * Returns the translation of the document class name.
	 */
	String translateDocumentClassName(Locale locale, String documentClassName);
	
	/**
	 * Returns the translation of the chart text..
	 */
	String translateChartText(ActivityTranslationInfo activityInfo, String text);
	
	/**
	 * Returns the translation of DataChooser mapping text.
	 */
	String translateDataChooserMapping(ActivityTranslationInfo activityInfo, String dataChooserId, String mappingName, String defaultTitle);
	
	/**
	 * Returns the translation of label text.
	 */
	String translateLabelName(ActivityTranslationInfo activityInfo, String label, String defaultTitle);

}
