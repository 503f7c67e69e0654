/*
 * Validates a form's variables in two stages. First, the semicolon-separated amounts must sum
 * above zero, and for type "delegacja" the departure date, return date and place fields must be
 * filled. Only if those checks added no error does it load the user named in wniosek_dla_login and
 * the current process. It then adds a global error when RequestsUtils.UsersUnaccountedRequests
 * returns a process name for them.
 */
package com.valdador.pwfl.client.processes.zaliczki.validators;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.client.util.extension.form.RequestsUtils;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

public class ValidateZlozenieWniosku implements CustomValdadorFormValidator {

	
	@SuppressWarnings("unchecked")
	@Override
	public void validate(CustomActivityForm cActivityForm, ValidationErrors validationErrors, CustomParameter... params) {
		
		Double dblSum = 0.0;
		// Pieces are split on ';', empty ones are skipped and a comma decimal becomes a dot, so
		// "1,5;;2" sums to 3.5. A non-numeric piece makes Double.valueOf throw
		// NumberFormatException.
		for (String value : cActivityForm.getVariables().get("wartosc_zaliczki").split(";")) {
        	if (!value.isEmpty()) {
        		dblSum = dblSum + Double.valueOf(value.replace(",", "."));
        	}
        }
		// A total of exactly zero fails as well as a negative one.
		if (dblSum <= 0.0)
        	validationErrors.addGlobalError("Sumaryczna wartość zaliczki musi być większa od zera");
        
        String sAdvanceType = cActivityForm.getVariables().get("typ_zaliczki");
        // The match ignores case, so "Delegacja" also requires the three trip fields. Each empty
        // field gets its own field error.
        if (sAdvanceType.equalsIgnoreCase("delegacja")) {
        	if (cActivityForm.getVariables().get("data_wyjazdu").isEmpty()) {
        		validationErrors.addFormFieldError("data_wyjazdu", "Proszę uzupełnić pole"); 
        	}
        	if (cActivityForm.getVariables().get("data_powrotu").isEmpty()) {
        		validationErrors.addFormFieldError("data_powrotu", "Proszę uzupełnić pole"); 
        	}
        	if (cActivityForm.getVariables().get("miejsce_delegacji").isEmpty()) {
        		validationErrors.addFormFieldError("miejsce_delegacji", "Proszę uzupełnić pole"); 
        	}
        }
		
        // SPRAWDZANIE NIEDOPUSZCZALNEJ LICZBY ZALICZEK DLA RECEIVERA
        if (!validationErrors.hasErrors()) {
        	// dostanie się do procesu
        	String sUserName = cActivityForm.getVariables().get("wniosek_dla_login");
        	// The lookups run only when no earlier error was recorded, so an incomplete form never
        	// reaches the service calls.
        	UserService userService = ServiceFactory.getUserService();
        	User user = userService.getUser(sUserName, new String[]{});
        	ProcessService processService = ServiceFactory.getProcessService();
        	// The process is fetched with its processDefinition and activities relations loaded
        	// before being passed to RequestsUtils with the user.
        	com.valdador.pwfl.workflow.process.Process currentProcess = processService.getProcess(cActivityForm.getProcessId(), new String[]{"processDefinition", "activities"});
        	String sRunningProccessName = RequestsUtils.UsersUnaccountedRequests(user, currentProcess);
        	
        	// A non-null result is another process name, shown in the HTML-formatted message next
        	// to the user name. Null lets the form through.
        	if (sRunningProccessName != null) {
        		String error = String
        				.format("Użytkownik <b>%s</b> posiada nierozliczoną zaliczkę w systemie PlusWorkflow. "
        				+ "Numer nierozliczonej zaliczki: <i>%s</i>. Przekazanie do akceptacji nie jest możliwe.",
        						sUserName, sRunningProccessName);
        		validationErrors.addGlobalError(error);
        	}
        }
        
		
	}
	
}
