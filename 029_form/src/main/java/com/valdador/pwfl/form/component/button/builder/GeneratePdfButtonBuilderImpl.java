package com.valdador.pwfl.form.component.button.builder;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.form.component.button.GeneratePdfButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.enumeration.GeneratePdfButtonConfig;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.util.ServiceFactory;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/** The Class GeneratePdfButtonBuilderImpl. */
@Builder("generatePdfButtonBuilder")
public class GeneratePdfButtonBuilderImpl implements GeneratePdfButtonBuilder {

	/** The form translator. */
	@Autowired
	private FormTranslator formTranslator;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GeneratePdfButton build(ActivityInfo activityInfo, String extAttrValue) {
		// Builds the button from extAttrValue, which holds one name=value pair per line. Unknown
		// names are skipped, and a repeated name keeps its last value.
		GeneratePdfButton button = new GeneratePdfButton();

		button.setProcessId(activityInfo.getProcessId());
		button.setActivityId(activityInfo.getActivityId());
		// Form checking defaults to true, and a checkForm line later in the loop overrides it.
		button.setCheckForm(true);
		button.setErrorMessage(buildErrorMessage(activityInfo));
		button.setPdfGenerationMessage(buildPdfGenerationMessage(activityInfo));

		// Stays empty when there is no buttonName line. It is also the fallback passed to the
		// template translation.
		String defaultButtonName = "";

		DocumentClass documentClass = null;
		DocumentTemplateTable documentTemplate = null;

		for (String oneExtAttr : extAttrValue.split("\n")) {
			// A line without '=' is ignored. The limit of 2 keeps any further '=' inside the value,
			// so "buttonName=a=b" gives the name "buttonName" and the value "a=b".
			String[] oneExtAttrSplit = oneExtAttr.split("=", 2);
			if (oneExtAttrSplit.length < 2) {
				continue;
			}

			String oneExtAttrName = oneExtAttrSplit[0];
			String oneExtAttrValue = oneExtAttrSplit[1];

			switch (GeneratePdfButtonConfig.getConfigOption(oneExtAttrName)) {

				case buttonName: {
					// Kept as the plain label, used after the loop once the template is known.
					defaultButtonName = new String(oneExtAttrValue);

					String actionName = buildActionName(oneExtAttrValue);
					button.setActionName(actionName);
					// The id follows the action name, so an action name "x" gives the id
					// "x_button".
					button.setId(buildId(actionName));
					break;
				}

				case checkForm:
					button.setCheckForm(buildCheckForm(oneExtAttrValue));
					break;

				case DocClass:
					// A lookup that finds nothing leaves documentClass null, which later hides the
					// button.
					documentClass = buildDocumentClass(oneExtAttrValue);
					break;

				case Template:
					documentTemplate = buildDocumentTemplate(oneExtAttrValue);
					break;
				default: {
					break;
				}
			}
		}

		// These values are set only after the loop because they depend on both the class and the
		// template, and those lines may come in either order.
		button.setText(buildText(activityInfo, documentTemplate, defaultButtonName));
		button.setDocumentClassId(buildDocumentClassId(documentClass));
		button.setTemplateId(buildTemplateId(documentTemplate));
		button.setHidden(buildHidden(documentClass, documentTemplate));
		return button;
	}

	/**
	 * Builds the error message.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @return the string
	 */
	private String buildErrorMessage(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Blad_wywolania_akcji_przycisku");
	}

	/**
	 * Builds the PDF generation message.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @return the string
	 */
	private String buildPdfGenerationMessage(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Trwa_generowanie_dokumentu_pdf");
	}

	/**
	 * Builds the action name.
	 * 
	 * @param oneExtAttrValue
	 *            the one ext attr value
	 * @return the string
	 */
	private String buildActionName(String oneExtAttrValue) {
		return FormUtils.generateActionName(oneExtAttrValue);
	}

	/**
	 * Builds the id.
	 * 
	 * @param actionName
	 *            the action name
	 * @return the string
	 */
	private String buildId(String actionName) {
		return actionName + "_button";
	}

	/**
	 * Builds the check form.
	 * 
	 * @param oneExtAttrValue
	 *            the one ext attr value
	 * @return the boolean
	 */
	private Boolean buildCheckForm(String oneExtAttrValue) {
		return Boolean.parseBoolean(oneExtAttrValue);
	}

	/**
	 * Builds the document class.
	 * 
	 * @param documentClassName
	 *            the document class name
	 * @return the document class
	 */
	private DocumentClass buildDocumentClass(String documentClassName) {
		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		return documentClassService.getDocumentClass(documentClassName);
	}

	/**
	 * Builds the document template.
	 * 
	 * @param templateName
	 *            the template name
	 * @return the document template table
	 */
	private DocumentTemplateTable buildDocumentTemplate(String templateName) {
		DocumentTemplateService documentTemplateService = ServiceFactory.getDocumentTemplateService();
		return documentTemplateService.getByName(templateName);
	}

	/**
	 * Builds the text.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @param documentTemplate
	 *            the document template
	 * @param defaultButtonName
	 *            the default button name
	 * @return the string
	 */
	private String buildText(ActivityInfo activityInfo, DocumentTemplateTable documentTemplate, String defaultButtonName) {
		// Translation is tried only when a template was resolved. Otherwise the configured name is
		// shown as it is.
		if (documentTemplate != null) {
			String templateName = getTemplateNameForTranslation(documentTemplate);
			return formTranslator.translateGeneratePdfButtonText(activityInfo, templateName, defaultButtonName);
		}

		return defaultButtonName;
	}

	/**
	 * Gets the template name for translation.
	 * 
	 * @param documentTemplate
	 *            the document template
	 * @return the template name for translation
	 */
	private String getTemplateNameForTranslation(DocumentTemplateTable documentTemplate) {
		// Spaces become underscores for the translation key, so "Order Form" gives "Order_Form". A
		// blank or whitespace-only name gives "".
		if (StringUtils.isNotBlank(documentTemplate.getTemplateName())) {
			return StringUtils.replace(documentTemplate.getTemplateName(), " ", "_");
		}

		return "";
	}

	/**
	 * Builds the document class id.
	 * 
	 * @param documentClass
	 *            the document class
	 * @return the string
	 */
	private String buildDocumentClassId(DocumentClass documentClass) {
		// An empty string, never null, stands for an unresolved class.
		if (documentClass != null) {
			return documentClass.getId().toString();
		}

		return "";
	}

	/**
	 * Builds the template id.
	 * 
	 * @param documentTemplate
	 *            the document template
	 * @return the string
	 */
	private String buildTemplateId(DocumentTemplateTable documentTemplate) {
		// An empty string, never null, stands for an unresolved template.
		if (documentTemplate != null) {
			return documentTemplate.getId().toString();
		}

		return "";
	}

	/**
	 * Builds the hidden.
	 * 
	 * @param documentClass
	 *            the document class
	 * @param documentTemplate
	 *            the document template
	 * @return the boolean
	 */
	private Boolean buildHidden(DocumentClass documentClass, DocumentTemplateTable documentTemplate) {
		// The button is shown only when both a document class and a template were resolved.
		return documentClass == null || documentTemplate == null;
	}

}
