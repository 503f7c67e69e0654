package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.struts.form.SearchForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class SaveSearchFormAction for handling save search action.
 *
 */
public class SaveSearchFormAction extends Action{

	/**
	 * Execute save search action.
	 * 
	 * @param mapping action mapping  
	 * @param form action formular
	 * @param request servlet request
	 * @param response servlet response
	 * @return action forward
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession(false);
    	if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}
    	String sUserName = (String)session.getAttribute("username") ;
    	
    	// pobranie z formularza informacji o konkretnym wyszukiwaniu
    	SearchForm searchForm = (SearchForm)form;
    	String sSource = searchForm.getSource();
    	String sValues = searchForm.getValues();
    	String sViewName = searchForm.getSearchName();
    	String sSearchResult = searchForm.getSearchResult();
    	
    	// dopisanie rodzaju tabeli w jakiej zostalo dokonane wyszukiwanie
    	sValues = "searchResult="+sSearchResult+"&"+sValues;
    	
    	DBManagement dbm = new DBManagement();
    	// dopisanie danych o wyszukiwaniu do bazy danych (do tabeli widoków)
    	UserSearchViewTable userSearchView = new UserSearchViewTable(sViewName, sViewName, "private", sSource,  sUserName,sValues);
    	dbm.addUserSearchView(userSearchView);
    	
		return mapping.findForward("showSeaveSerachForm");
	}
	
}
