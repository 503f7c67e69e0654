/*
 * Data chooser offering users from the group "Użytkownicy domenowi" whose full name contains the
 * typed text. It writes each user's name and login into the "adresat_zapytania" form fields.
 * Results are ordered by last name, then first name. The size field holds the count from the
 * latest result call so that getDataChooserResultSize can report it.
 */
package com.valdador.pwfl.client.processes.zaliczki.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Klasa przedstawia liste uzytkownikow widoczna dla osoby odrzucajacej/akceptujacej wniosek o zaliczke
 *
 */


public class GetRequestReceiver implements DataChooser {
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
		// Fetches the login names of the group members. These limit the user query through
		// Restrictions.in below.
		List<String> usersInGroup = userFinder.findUserNamesByGroups(Arrays.asList("Użytkownicy domenowi"));
		DetachedCriteria dc = DetachedCriteria.forClass(User.class);
		// Sorting happens in the query, and the filter loop keeps that order. Paging is therefore
		// stable across calls with the same query text.
		dc.addOrder(Order.asc("lastName"));
		dc.addOrder(Order.asc("firstName"));
		dc.add(Restrictions.in("userName", usersInGroup));
        List<User> users = userFinder.findByCriteria(dc);
        
        for (User user : users) {
            // The match is a case-insensitive substring test on the full name. An empty query
            // matches every group member.
            if (user.getFullName().toUpperCase().contains(sInputValue.toUpperCase())) {
                Map<String, String> record = new HashMap<String, String>();
                
                record.put("adresat_zapytania", user.getFullName());
                record.put("adresat_zapytania_login", user.getUserName());

                //dodawanie rekordu
                results.add(record);
            }
        }
	    // The count is taken before paging. For example, 12 matches with nStartItem 10 and nLimit
	    // 5 give subList(10,12), while size stays 12.
	    size = results.size();
	    return results.subList(nStartItem, (nStartItem + nLimit) > size ? size : nStartItem + nLimit); 
	  }
}
