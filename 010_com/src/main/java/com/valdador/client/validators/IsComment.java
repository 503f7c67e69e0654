/*
 * Rejects a form when no comment has been added to a given activity. The first parameter's value
 * is the activity id, which is passed to the shared comment service. An empty result list adds the
 * second parameter's value as a global error, not one tied to a field.
 */
package com.valdador.client.validators;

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

@CustomValidator(description = "Walidacja: sprawdza czy został dodany komentarz do wskazanego formularza", 
		parameters = { "ActivityId","terść komunikatu"})
public class IsComment implements CustomValdadorFormValidator {
	
	public static Logger log = Logger.getLogger(IsComment.class);
	// Obtained once when the class loads and shared by every call to validate.
	public static CommentService service = ServiceFactory.getCommentService();
	
	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		
		log.info("*** Validating IsComment ***");

		String id_form = customParameters[0].getValue();
	    String komunikat = customParameters[1].getValue();
	    
	    List<Comment> Comments = service.getCommentsForActivity(id_form);
	    
	    // Any single comment on the activity satisfies the check, whatever its content.
	    if(Comments.isEmpty()){
        	validationErrors.addGlobalError(komunikat);
        }
	}

}
