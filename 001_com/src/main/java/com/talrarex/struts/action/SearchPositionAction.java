/*
 * Serves a paged, sortable position search for a logged-in user and forwards to
 * "showNewPositions". setupPages reads the display tag paging, sorting and export parameters of
 * table "group" into instance fields, and execute copies them out under a lock. prepareFilters and
 * buildFilters turn the form fields into an AND group of Hibernate filters. The finder returns
 * either the requested page or, for an export, every row, which is converted to PositionInfo and
 * placed in the request with the page size and total count.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.struts.form.SearchPositionForm;
import com.talrarex.util.PositionInfo;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.hibernate.GroupHibernateFilter;
import com.valdador.pwfl.search.hibernate.SimpleHibernateFilter;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public class SearchPositionAction extends Action {
	
	private static final Logger log = LoggerFactory.getLogger(SearchPositionAction.class);
	
	/**
	 * These fields carry state from setupPages into execute: offset, page size, sorter and export
	 * flag. execute copies them to locals and keeps the query total in a local.
	 */
	private int start;
	private int limit;
	
	private Sorter sorter = null;
	
	private int iMaxPageSize;
	
	private boolean bExport;
	

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		
		log.debug("******************************SearchPositionAction********************");
		
		new I18Nxpdl(request);
		I18NCustom customi18n = new I18NCustom(LocaleContextHolder.getLocale());
		
		try{
			HttpSession session = request.getSession(false);		
			
			if(session == null || session.getAttribute("username")==null )
				return mapping.findForward("welcome");
					
			String sUserName = (String) session.getAttribute("username");
			SearchPositionForm searchPositionForm = (SearchPositionForm)form;		
			// paging/sorting requests from the display tag reuse the criteria stored in the session
			if(request.getParameter("sourceDisplayTag")!= null && request.getParameter("sourceDisplayTag").trim().compareTo("true")==0)
				searchPositionForm = (SearchPositionForm)session.getAttribute("searchPositionForm");	
			else
				session.setAttribute("searchPositionForm", searchPositionForm);
			
			PositionFinder ps = FinderFactory.getPositionFinder();
			// This must run before Pagination.create, because it sets start, limit, sorter and
			// bExport. The values are copied to locals while holding the lock.
			int start;
			int limit;
			Sorter sorter;
			boolean bExport;
			int iMaxPageSize;
			// Struts 1 shares one action instance across requests. The lock keeps another request
			// from rewriting the fields between setupPages and these copies.
			synchronized (this) {
				setupPages(request, sUserName);
				start = this.start;
				limit = this.limit;
				sorter = this.sorter;
				bExport = this.bExport;
			}
			
			CountedResult<Position> positions = null;
			
			GroupHibernateFilter filters = prepareFilters(searchPositionForm);
			Pagination pagination = null;
			// For a normal page, page 3 with 20 rows per page queries offset 40 and limit 20.
			// iMaxPageSize takes the finder's total match count, not the page length.
			if(!bExport){
				pagination = Pagination.create(sorter, start, limit);
				positions = ps.findByFilters(filters, pagination);
				iMaxPageSize = (int) positions.getTotal();
			}
			else
			{
					// An export asks for all rows from offset 0. limit is then set to the total,
					// so 137 matches reports iPageSize "137" and the whole list fits one page.
					pagination = Pagination.create(sorter, 0, Integer.MAX_VALUE);	
						
					positions = ps.findByFilters(filters, pagination);
					iMaxPageSize = (int) positions.getTotal();
					limit = iMaxPageSize;
			}
	
			
			// The rows come from either branch. customi18n is built from the locale in
			// LocaleContextHolder.
			List<PositionInfo> positionsInfo = PositionInfo.convertFromPositions(positions.getData(), customi18n);
			
			request.setAttribute("iPageSize", String.valueOf(limit));
			request.setAttribute("iMaxPageSize", String.valueOf(iMaxPageSize));
			request.setAttribute("positionsInfo", positionsInfo);
			request.setAttribute("auditSuccess", true);
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		return mapping.findForward("showNewPositions");
		
	}
	
	
	/**
	 * A null form yields an empty filter group with no conditions. Otherwise each text field has
	 * "*" replaced by "%" (null stays null), and the role id is used unchanged.
	 */
	private GroupHibernateFilter prepareFilters(SearchPositionForm form) {
		GroupHibernateFilter filters = new GroupHibernateFilter();
		if (form != null) {
			
			String positionName = StringUtils.replace(form.getSearchPositionName(), "*", "%");
			String positionSymbol = StringUtils.replace(form.getSearchPositionSymbol(), "*", "%");
			String higherPositionName = StringUtils.replace(form.getSearchPositionHigherPosition(), "*", "%");
			String higherPositionSymbol = StringUtils.replace(form.getSearchPositionHigherPositionSymbol(), "*", "%");
			String organizationalUnitName = StringUtils.replace(form.getSearchPositionOrganizationalUnit(), "*", "%");
			String organizationalUnitSymbol = StringUtils.replace(form.getSearchPositionOrganizationalUnitSymbol(), "*", "%");
			Long roleId = form.getSearchPositionRoleIdLong();
			String userId = StringUtils.replace(form.getSearchPositionUserId(), "*", "%");
			
			

			filters = buildFilters(positionName, positionSymbol, higherPositionName, higherPositionSymbol, organizationalUnitName, organizationalUnitSymbol, roleId, userId);			
		} 
		
		return filters;
	}
	
	
	/**
	 * Each non-blank value adds one condition and the group joins them with AND, using LIKE on the
	 * text properties and EQ on "roles.id". With only the name "Kier%" filled in, the group holds
	 * one LIKE filter on "name".
	 */
	private GroupHibernateFilter buildFilters(String positionName, String positionSymbol, String higherPositionName,
			String higherPositionSymbol, String organizationalUnitName, String organizationalUnitSymbol, Long roleId, String userId) {
		
		GroupHibernateFilter filters = new GroupHibernateFilter();
		
		filters.setLogicOperator(LogicOperator.AND);
		createStringFilter(filters, "higherPosition.name", higherPositionName, FilterOperator.LIKE);
		createStringFilter(filters, "higherPosition.symbol", higherPositionSymbol, FilterOperator.LIKE);
		createStringFilter(filters, "organizationalUnit.name", organizationalUnitName, FilterOperator.LIKE);
		createStringFilter(filters, "organizationalUnit.symbol", organizationalUnitSymbol, FilterOperator.LIKE);
		
		createStringFilter(filters, "symbol", positionSymbol, FilterOperator.LIKE);
		createStringFilter(filters, "name", positionName, FilterOperator.LIKE);
		createLongFilter(filters, "roles.id", roleId, FilterOperator.EQ);
		createStringFilter(filters, "user.userName", userId, FilterOperator.LIKE);
		
		return filters;
	}

	
	/**
	 * Null, empty and whitespace-only values add nothing, so an unfilled field does not restrict
	 * the search. Only LIKE values pass through DBUtils.valueForLike.
	 */
	private void createStringFilter(GroupHibernateFilter filters, String property, String value, FilterOperator operator) {
		if (StringUtils.isNotBlank(value)) {
			
			if(FilterOperator.LIKE.equals(operator))
			{
				value = DBUtils.valueForLike(value);
			}
			
			filters.addFilter(new SimpleHibernateFilter(property, value, operator));
		}
	}
		

	
	private void createLongFilter(GroupHibernateFilter filters, String property, Long value, FilterOperator operator) {
		if (value != null) {
			filters.addFilter(new SimpleHibernateFilter(property, value, operator));
		}
	}
	
	
	/**
	 * Writes start, limit, bExport and sorter, which execute reads straight after inside the same
	 * lock. Each parameter name is built by ParamEncoder for the display tag table id "group".
	 */
	public void setupPages(HttpServletRequest request, String userName)
	{
		start = 0;
		int iPageNr = 0;
		int iSortColumnNr = 0;
		int iSortOrderType = 0;
		String sSortColumnName="";
		// The user's page size is the limit for every request; the page number only moves the
		// offset.
		limit = UsersManagement.getUserDefinedPageSize(userName);
		
		try{
			String pageNr = new ParamEncoder("group").encodeParameterName("p");
			log.debug("pageNr:" + pageNr);
			String sVal = request.getParameter(pageNr);
			log.debug("sVal:" + sVal);
			if(sVal != null)
			iPageNr = Integer.parseInt(sVal);
			// Display tag pages start at 1, so page 3 with limit 20 gives start 40. A missing
			// parameter leaves iPageNr 0, which gives -20 and is clamped to 0. A non-numeric value
			// throws in parseInt, is logged, and start stays 0.
			start = (iPageNr-1)*limit;
			if(start < 0)
				start = 0;
		}catch(Exception e){
			log.debug("Blad, Brak paging");
			log.error(e.getLocalizedMessage(), e);
		}
		
		
		bExport = false;
		//zamiast zwyklego strony, jest export
		try
		{
			String exportType = new ParamEncoder("group").encodeParameterName("e");
			log.debug("exportType:" + exportType);
			String sVal = request.getParameter(exportType);
			log.debug("exportType param. value: " + sVal);
			// Only the presence of the export parameter matters; its value is not checked.
			if (sVal != null) 
			{	
				bExport = true;	
			}
		}
		catch(Exception e)
		{
			log.debug("Blad, brak exportu");
			log.error(e.getLocalizedMessage(), e);
		}
		
		
		try{
			String sOrder = new ParamEncoder("group").encodeParameterName("o");			
			String sSortColumnNr = new ParamEncoder("group").encodeParameterName("s");
			 log.debug("sOrder:" + sOrder);
			String sOrderVal = request.getParameter(sOrder);
			String sSortColumnNrVal = request.getParameter(sSortColumnNr);
			log.debug("sOrderVal:" + sOrderVal);
			// Without an order parameter the list sorts by name. Column numbers 1, 2, 4 and 6 map
			// to properties, and any other number keeps "name". If the column parameter is missing
			// or not numeric, parseInt throws and the sort stays on name with the order already
			// parsed.
			sSortColumnName = "name";
			if(sOrderVal != null){
				iSortOrderType = Integer.parseInt(sOrderVal);
				iSortColumnNr = Integer.parseInt(sSortColumnNrVal);	
				
				if(iSortColumnNr == 1)
					sSortColumnName = "name";
				if(iSortColumnNr == 2)
					sSortColumnName = "symbol";
				if(iSortColumnNr == 4)
					sSortColumnName = "higherPosition.symbol";
				if(iSortColumnNr == 6)
					sSortColumnName = "organizationalUnit.symbol";
										
			}
		}catch(Exception e){
			log.debug("Blad, brak sort");
			log.error(e.getLocalizedMessage(), e);
		}
		

		
		log.debug("iPageNr: " + iPageNr + ", iOffset: " + start);
		if(StringUtils.isNotBlank(sSortColumnName))
		{
			SortDirection asc = SortDirection.ASC;
			// Order type 1 gives descending; 0 or any other value gives ascending.
			if(iSortOrderType == 1)
			{
				asc = SortDirection.DESC;
			}
			sorter = new Sorter(sSortColumnName, asc);
		}		

	}
	
}
