/*
 * On "zatwierdz" at the print and signature step, checks the expiry date against today, the
 * signing date, the verification date and the "obowiazuje_od" date. It also checks that the
 * verification date is not in the past. Three dates come from the form and "obowiazuje_od" comes
 * from the stored process context. "Today" is taken at midnight through removeTime. Every failed
 * comparison adds its own field error, so one field can collect several messages.
 */
package com.valdador.pwfl.client.processes.umowy.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ValidateWydrukUmowy implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		if (form.getActionName().equals("zatwierdz")) {
			
			// Every dash is replaced with a slash before parsing, so a value typed as yyyy-MM-dd
			// or yyyy/MM/dd parses with this one pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			try
			{
				Date dateOfExpiry = sdf.parse(form.getVariables().get("data_wygasniecia").replace("-", "/"));
				Date dateOfSignature = sdf.parse(form.getVariables().get("data_podpisania").replace("-", "/"));
				Date dateOfVerify = sdf.parse(form.getVariables().get("data_weryfikacji").replace("-", "/"));
				
				ProcessService processService = ServiceFactory.getProcessService();
				// This date is read from the saved process context, not from the form variables,
				// so the saved value is checked rather than anything edited on the form.
				String sActualSinceDate = (String)processService.getProcessContext(form.getProcessId()).get("obowiazuje_od");
				Date actualSinceDate = sdf.parse(sActualSinceDate.replace("-", "/"));
				
			    // Without truncation, a date of today (parsed at midnight) would be before the
			    // current time and would fail. After truncation it is equal to now, and before()
			    // lets it pass.
			    Date now = removeTime(new Date());
			    
			    if (dateOfExpiry.before(now)) {
			    	errors.addFormFieldError("data_wygasniecia", "Data wygaśnięcia umowy musi być późniejsza od bieżcej daty");
			    }
			    // before() is strict, so an expiry date equal to the signing, verification or
			    // start date is accepted.
			    if (dateOfExpiry.before(dateOfSignature)) {
			    	errors.addFormFieldError("data_wygasniecia", "Data wygaśnięcia umowy musi być późniejsza od daty podpisania");
			    }
			    if (dateOfExpiry.before(dateOfVerify)) {
			    	errors.addFormFieldError("data_wygasniecia", "Data wygaśnięcia umowy musi być późniejsza od daty weryfikacji");
			    }
			    if (dateOfExpiry.before(actualSinceDate)) {
			    	errors.addFormFieldError("data_wygasniecia", "Data wygaśnięcia umowy musi być późniejsza od daty <b>Obowiązuje od</b>");
			    }					   					    
			    if (dateOfVerify.before(now)) {
			    	errors.addFormFieldError("data_weryfikacji", "Data weryfikacji musi być późniejsza od bieżącej daty");
			    }
			}
			catch (ParseException e)
			{
			    // If any of the four dates fails to parse, only this global error is reported and
			    // none of the comparisons run.
			    errors.addGlobalError("Upewnij się, wprowadzono poprawne daty na formularzu.");
			}		
		}
	}
	
	/**
	 * Zeroes the hour, minute, second and millisecond fields in the default time zone's calendar,
	 * which turns a moment into the start of its day.
	 */
	private Date removeTime(Date date) {    
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);
	    return cal.getTime();
	}
}
