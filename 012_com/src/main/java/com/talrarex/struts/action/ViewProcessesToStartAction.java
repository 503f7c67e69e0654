/*
 * Serves the list of process types the logged-in user may start, for a displaytag table with id
 * "task". It reads paging and sorting parameters from the request, loads the process types, keeps
 * those for which the user holds the create right, sorts and optionally reverses the kept list,
 * and stores it with paging values and the user's real name as request attributes before
 * forwarding to "showProcesses". With no session or no username, or when a step inside the try
 * throws, it forwards to "welcome" instead.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.util.Authorization;
import com.talrarex.util.ProcesType;
import com.talrarex.util.SearchProcessVariable;
import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;
import org.enhydra.shark.Shark;

public class ViewProcessesToStartAction extends Action {
	public static Logger log = Logger.getLogger(ViewProcessesToStartAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.trace("***************** ViewProcessesToStartAction *****************");
		HttpSession session = request.getSession(false);
		
		if(session != null && session.getAttribute("username") != null) {
			
			String sUserName=(String)session.getAttribute("username");
			int pageSize = UsersManagement.getUserDefinedPageSize(sUserName);
			int totalCount = 0;
			// displaytag prefixes its page, order and sort parameter names with an encoding of the
			// table id, so these lookups only find parameters sent for the "task" table.
			ParamEncoder paramEncoder = new ParamEncoder("task");
			String pageNumber = request.getParameter(paramEncoder.encodeParameterName("p"));
			String orderProperty = request.getParameter(paramEncoder.encodeParameterName("o"));
			String sortProperty = request.getParameter(paramEncoder.encodeParameterName("s"));
			int firstResult = 0;
			// Pages are 1-based: page 3 with a page size of 20 gives firstResult 40, and no page
			// parameter means row 0.
			if (!Tools.isNullOrEmpty(pageNumber))
				firstResult = (Integer.parseInt(pageNumber) - 1) * pageSize;
			
			boolean orderAscending = true;
			// Only an order value of 2 means ascending; 1 or any other number gives descending,
			// and a missing value keeps ascending.
			if (!Tools.isNullOrEmpty(orderProperty))
				orderAscending = Integer.parseInt(orderProperty) == 2 ? true : false;
			// Sort column 1 (name) is the default; a value other than 1 or 2 leaves the list in
			// search order.
			if (Tools.isNullOrEmpty(sortProperty))
				sortProperty = "1";

			try {
				Date dt1= new Date();
				List<ProcesType> newProcessTypes = SearchProcessVariable.SearchProcessesTypes(request);
				
				List<ProcesType> resultProcessTypes = new LinkedList<ProcesType>();
				Connection con=null;
				// One connection serves every right check in the loop and is closed in finally
				// even when a check throws.
				try {
					con=DBManagement.ConnectToDB();
					for (ProcesType processType: newProcessTypes) {
						// A result of 0 from CheckRight keeps the process type; any other result
						// drops it.
						if(Authorization.CheckRight("System.Workflow.Processes.create."+processType.getSProcTypeId(), sUserName, false, con)==0) {
							resultProcessTypes.add(processType);
						}
					}
				} finally {
					DBManagement.CloseConnection(con);
				}
				
				Comparator<ProcesType> procComparator = null;
				if (sortProperty.equals("1")) {
					procComparator = new Comparator<ProcesType>() {
		                @Override
		                public int compare(ProcesType o1, ProcesType o2) {
		                    return o1.getSProcTypeName().compareTo(o2.getSProcTypeName());
		                }
		            };
		            Collections.sort(resultProcessTypes, procComparator);
				} else if (sortProperty.equals("2")) {
					procComparator = new Comparator<ProcesType>() {
		                @Override
		                public int compare(ProcesType o1, ProcesType o2) {
		                    return o1.getSDescription().compareTo(o2.getSDescription());
		                }
		            };
		            Collections.sort(resultProcessTypes, procComparator);
				}
					
				// Descending reverses the ascending sort; with an unknown sort column it reverses
				// the search order.
				if (!orderAscending)
					Collections.reverse(resultProcessTypes);

				
				// The whole filtered list is stored, not one page; totalCount, pageSize and
				// firstResult are set beside it for paging.
				totalCount = resultProcessTypes.size();

				request.setAttribute("pageSize", pageSize); 
				request.setAttribute("totalCount", totalCount);
				request.setAttribute("firstResult", firstResult);
				
				Date dt2 = new Date();
				long time = (dt2.getTime() - dt1.getTime());
				log.debug("Processing time:" + time);
				
				String sRealName=Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(sUserName);
				request.setAttribute("realusername",sRealName);
				request.setAttribute("alProcesses",resultProcessTypes);


				request.setAttribute("activeTab","ViewProcessesToStart.do");
				return mapping.findForward("showProcesses");
					
			}catch (Exception e) {
				log.error(e.getMessage(), e);
				return mapping.findForward("welcome");
			}
			
		}
		else{
			return mapping.findForward("welcome");
		}
			
	}
}
