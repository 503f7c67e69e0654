/*
 * Form validator that fetches the comments recorded for the activity whose id is the first
 * parameter, and adds a fixed global error when that list is empty.
 */
package com.valdador.pwfl.client.processes.srodki_trwale.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.util.List;

import org.apache.log4j.Logger;

// TASK: sprawdza czy zostal dodany komentarz
// PARAMETRY: id formularza/zadania

@CustomValidator(description = "Walidacja: sprawdza czy został dodany komentarz do wskazanego formularza", parameters = {
		"ActivityId" })

public class IsComment implements CustomValdadorFormValidator {
	public static Logger log = Logger.getLogger(IsComment.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.info("*** Validating IsComment ***");

		CommentService service = ServiceFactory.getCommentService();
		// Only the first parameter is read, and the form passed in is not consulted, so the check
		// applies to whatever activity id is configured.
		String id_form = customParameters[0].getValue();
		List<Comment> Comments = service.getCommentsForActivity(id_form);

		// The error text is fixed here rather than taken from a parameter.
		if (Comments.isEmpty()) {
			validationErrors.addGlobalError("Proszę dodać komentarz!");
		}

	}
}
