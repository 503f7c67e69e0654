/*
 * Writes the id of the user accepting the task into a process variable, and optionally also that
 * user's full name, using the variable names given by the parameters.
 */
package com.valdador.pwfl.client.util.extension.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

@Setter(description = "Ustawienie wartości podanego pola na login i nazwę użytkownika który akceptuje zadanie", 
			parameters = { "Nazwa zmiennej z loginem", "Nazwa zmiennej z imieniem i nazwiskiem (opcjonalnie)" })
public class SetTaskUsername implements VariablesSetter {
	
	private static Logger log = Logger.getLogger(SetTaskUsername.class);

    @Override
    public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameter) {
    	
    	log.info("invoke SetTaskUsername.set");
    	Map<String, Object> hmResult = new HashMap<String, Object>();
    	
    	String userId = acceptanceActivityForm.getUserId();
    	// Parameter 0's id names the login variable. With no parameters, an empty map is returned.
    	if(customParameter.length>0)
    		hmResult.put(customParameter[0].getId(), userId);
    	// The full name is fetched only when a second parameter exists and its value is not NULL
    	// in any letter case, so a form can skip the name lookup.
    	if(customParameter.length>1 && customParameter[1].getValue().compareToIgnoreCase("NULL")!=0)
    	{
    		// Looks up the accepting user's record by id and keeps only the full name.
    		String userName = ServiceFactory.getUserService().getUser(userId, new String[0]).getFullName();
    		hmResult.put(customParameter[1].getId(), userName);
    	}
    	
    	log.info("finished SetTaskUsername.set with result:" + hmResult.toString());
    	return hmResult;
    }
}
