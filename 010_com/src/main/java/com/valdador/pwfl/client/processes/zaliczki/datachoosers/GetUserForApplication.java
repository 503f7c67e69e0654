/*
 * Data chooser listing every user whose full name contains the typed text, case-insensitively. It
 * fills "wniosek_dla" and "wniosek_dla_login", the context fields that ProcessInit and
 * AcceptantPerson read later. Size is remembered from the latest result call for
 * getDataChooserResultSize.
 */
package com.valdador.pwfl.client.processes.zaliczki.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Klasa przedstawia liste wszystkich uzytkownikow w systemie
 *
 */

public class GetUserForApplication implements DataChooser {
	
	/**
	 * Count of matches from this instance's latest getDataChooserResult call, before paging.
	 */
	private int size;
	
	  @Override
	  public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
	  	return size;
	  }

	  @Override
	  public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) 
	  {
		List<Map<String, String>> results = new ArrayList<>();
		
		String sInputValue = mCriteria.get("GetDataChooserContentServlet_parameter_query");
		
		UserFinder userFinder = FinderFactory.getUserFinder();
		// Users are not sorted here, so the list keeps whatever order getAll returns.
		List<User> users = userFinder.getAll();
        for (User user : users) {
            if (user.getFullName().toUpperCase().contains(sInputValue.toUpperCase())) {
                Map<String, String> record = new HashMap<String, String>();
                
                // The full name is shown to the user, and the login is the key that later steps
                // use to look the user up again.
                record.put("wniosek_dla", user.getFullName());
                record.put("wniosek_dla_login", user.getUserName());
                
                //dodawanie rekordu
                results.add(record);
            }
        }
	    // The size is recorded before slicing. The end index is capped at size, so a short last
	    // page returns only the remaining records.
	    size = results.size();
	    return results.subList(nStartItem, (nStartItem + nLimit) > size ? size : nStartItem + nLimit); 
	  }
}
