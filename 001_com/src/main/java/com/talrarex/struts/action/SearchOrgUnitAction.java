/*
 * Runs an organizational unit search for a logged-in user and forwards to "showNewOrgUnits".
 * Criteria come from the submitted form or, for display tag paging and sorting, from the copy kept
 * in the session under "searchOrgUnitForm". Each criterion has "*" turned into "%" and passes
 * through DBUtils.valueForLike before the finder query, which sorts by symbol. The results are
 * converted to OrgUnitInfo and stored in the request with the user's page size.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.SearchOrgUnitForm;
import com.talrarex.util.OrgUnitInfo;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchOrgUnitAction extends Action {
	
	public static Logger log = Logger.getLogger( SearchOrgUnitAction.class );

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		
		log.debug("******************************SearchOrgUnitAction********************");
		List<OrganizationalUnit> ous = null;
		List<OrgUnitInfo> alOrgUnitInfo=null;
		int iPageSize;
		try{		
		
			HttpSession session = request.getSession(false);		
			
			if(session == null || session.getAttribute("username")==null ){
				return mapping.findForward("welcome");	
			}
			SearchOrgUnitForm searchOrgUnitForm = (SearchOrgUnitForm)form;
			// paging/sorting requests from the display tag reuse the criteria stored in the session
			if(searchOrgUnitForm == null || (request.getParameter("sourceDisplayTag")!= null && request.getParameter("sourceDisplayTag").trim().compareTo("true")==0))
			{
				// If the session holds no stored form either, searchOrgUnitForm stays null and the
				// finder gets null for every criterion.
				searchOrgUnitForm = (SearchOrgUnitForm)session.getAttribute("searchOrgUnitForm");
			}
			else
			{
				session.setAttribute("searchOrgUnitForm", searchOrgUnitForm);
			}
		
			String searchOrgUnitName = null;
			String searchOrgUnitSymbol = null;
			String searchOrgUnitHigherUnitName = null;
			String searchOrgUnitDirectorPositionName = null;
			String searchOrgUnitHigherUnitSymbol = null;
			String searchOrgUnitDirectorPositionSymbol = null;
			
			OrganizationalUnitFinder ousf = FinderFactory.getOrganizationalUnitFinder();
			
			CountedResult<OrganizationalUnit> alOU = null;
		
			if(searchOrgUnitForm != null){
				// StringUtils.replace returns null for null input, so an empty field stays null,
				// while a typed "abc*" becomes "abc%" before DBUtils.valueForLike.
				searchOrgUnitName = DBUtils.valueForLike(StringUtils.replace(searchOrgUnitForm.getSearchOrgUnitName(), "*", "%"));
				searchOrgUnitSymbol = DBUtils.valueForLike(StringUtils.replace(searchOrgUnitForm.getSearchOrgUnitSymbol(), "*", "%"));
				searchOrgUnitHigherUnitName = DBUtils.valueForLike(StringUtils.replace(searchOrgUnitForm.getSearchOrgUnitHigherOrgUnit(), "*", "%"));
				searchOrgUnitHigherUnitSymbol = DBUtils.valueForLike(StringUtils.replace(searchOrgUnitForm.getSearchOrgUnitHigherOrgUnitSymbol(), "*", "%"));
				searchOrgUnitDirectorPositionName = DBUtils.valueForLike(StringUtils.replace(searchOrgUnitForm.getSearchOrgUnitDirectorPosition(), "*", "%"));
				searchOrgUnitDirectorPositionSymbol = DBUtils.valueForLike(StringUtils.replace(searchOrgUnitForm.getSearchOrgUnitDirectorPositionSymbol(), "*", "%"));
							
			}
			
			// The two nulls fill finder parameters this search does not use, and the Sorter orders
			// the result by the "symbol" property.
			alOU = ousf.find(searchOrgUnitName, searchOrgUnitSymbol, searchOrgUnitHigherUnitName, searchOrgUnitHigherUnitSymbol, searchOrgUnitDirectorPositionName,
					searchOrgUnitDirectorPositionSymbol, null, null, new Sorter("symbol"));
			ous  = alOU.getData();			
			alOrgUnitInfo = OrgUnitInfo.convertFromOUs(ous);
			String sUserName = (String) session.getAttribute("username");
			iPageSize = UsersManagement.getUserDefinedPageSize(sUserName);
			
			// The page size is stored as a String under "iPageSize", whereas SearchGroupAction
			// stores an int under "pageSize".
			request.setAttribute("iPageSize", String.valueOf(iPageSize));
			request.setAttribute("orgUnitsInfo",alOrgUnitInfo);
			request.setAttribute("auditSuccess", true);
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		return mapping.findForward("showNewOrgUnits");
		
	}
}
