/*
 * Data chooser listing users who hold the role "zal_ksiegowosc" and whose full name contains the
 * typed text. It fills the "osoba_dokonujaca_przelewu" fields. All users are loaded sorted by last
 * name, then first name. The cheap name filter runs first, so roles are queried only for users
 * whose name matches. Size is remembered from the latest result call for getDataChooserResultSize.
 */
package com.valdador.pwfl.client.processes.zaliczki.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;

/**
 * Klasa przedstawia liste pracownikow, ktorzy maja role 'zal_ksiegowosc'
 *
 */



public class GetUserForPayment implements DataChooser {
	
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
		RoleFinder roleFinder = FinderFactory.getRoleFinder();
		// No restriction is added to this criteria, so every user is fetched. Only the ordering is
		// applied here.
		DetachedCriteria dc = DetachedCriteria.forClass(User.class);
		dc.addOrder(Order.asc("lastName"));
		dc.addOrder(Order.asc("firstName"));
        List<User> users = userFinder.findByCriteria(dc);
        
        for (User user : users) {
            // Filtering by name before the role lookup avoids one role query for each non-matching
            // user. An empty query still triggers a lookup for every user.
            if (user.getFullName().toUpperCase().contains(sInputValue.toUpperCase())) {
            	// check if user has role 'zal_ksiegowosc'
            	List<Role> listOfRoles = roleFinder.findByUserName(user.getUserName());
            	boolean userHasRole = false;
        		// The role id must equal "zal_ksiegowosc" exactly. The loop stops at the first
        		// match, because one match is enough.
        		for (Role role : listOfRoles)
        		{
        			if (role.getRoleId().equals("zal_ksiegowosc"))
        			{
        				userHasRole = true;
        				break;
        			}
        		} 
        		
        		if(userHasRole == true)
        		{
	                Map<String, String> record = new HashMap<String, String>();
	                // The full name is for display, and the login identifies the user in later
	                // steps.
	                record.put("osoba_dokonujaca_przelewu", user.getFullName());
	                record.put("osoba_dokonujaca_przelewu_login", user.getUserName());
	                results.add(record);
        		}
            }
        }
	    // The size counts only users who pass both the name and role checks. Paging then caps the
	    // end index at that count, so with 3 matches, nStartItem 0 and nLimit 10 return all 3.
	    size = results.size();
	    return results.subList(nStartItem, (nStartItem + nLimit) > size ? size : nStartItem + nLimit); 
	  }
}
