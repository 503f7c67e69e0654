/*
 * Verifies that the process behind an activity form has at least one attached document of each
 * document class the appendix check requires. validate fetches the process documents through the
 * file finder and strikes each found class name off the required set. It then turns every name
 * still left into a global validation error. Each message combines a text translated for the
 * form's locale with the class name in bold.
 */
package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Validator;
import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.CheckAppendices;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.util.FinderFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Validator("checkAppendicesValidator")
public class CheckAppendicesValidatorImpl implements CheckAppendicesValidator {

	@Autowired
	private FormTranslator formTranslator;
	
	@Override
	public void validate(ActivityForm activityForm, CheckAppendices checkAppendices,
			ValidationErrors validationErrors) {
		List<WfFile> documents = getProcessDocuments(activityForm);
		Set<String> documentClassNames = checkAppendices.getDocumentClassNames();
		if (CollectionUtils.isNotEmpty(documents)) {
			Iterator<WfFile> iterator = documents.iterator();
			while(iterator.hasNext()) {
				WfFile document = iterator.next();
				DocumentClass documentClass = document.getDocumentClass();
				if (documentClass != null) {
					// Names are removed from the set itself, so whatever remains afterwards is the
					// set of missing classes; files with no class are skipped.
					documentClassNames.remove(documentClass.getName());
				}
				// Stops scanning once every required class has been found.
				if (CollectionUtils.isEmpty(documentClassNames)) {
					break;
				}
			}
		}
		if (CollectionUtils.isNotEmpty(documentClassNames)) {
			// One error per missing class; for example, required {A, B} with only an A file
			// attached yields a single error for B.
			for (String documentClassName : documentClassNames) {
				String noDocumentAttachedErrorMessage = buildNoDocumentAttachedErrorMessage(activityForm, documentClassName);
				validationErrors.addGlobalError(noDocumentAttachedErrorMessage);
			}
		}
	}
	
	private List<WfFile> getProcessDocuments(ActivityForm activityForm) {
		FileFinder fileService = FinderFactory.getFileFinder();
		return fileService.getDocumentsFromProcess(activityForm.getProcessId(),
				new String[] { "documentClass" });
	}
	
	private String buildNoDocumentAttachedErrorMessage(ActivityForm activityForm,
			String documentClassName) {
		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append(formTranslator.translateMessage(activityForm.getLocale(),
				"Nie_podlaczono_dokumentu_do_klasy_dokumentow"));
		errorMessage.append(" ");
		errorMessage.append("<b>");
		errorMessage.append(documentClassName);
		errorMessage.append("</b>");
		errorMessage.append(".");
		return errorMessage.toString();
	}
}
