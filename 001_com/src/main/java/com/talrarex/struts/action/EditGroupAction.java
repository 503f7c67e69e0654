/*
 * For a session with a username, shows one group for editing. It decodes the groupId parameter and
 * reads the group's description from the Shark user-group administration. It then loads one page
 * of the group's members through GetUsersForGroup. Paging and sorting come from the displaytag
 * parameters of the table "group", and the page size comes from the user's own setting. The form,
 * member list, group id, pageSize and totalCount go to the "showEditGroup" view; requests without
 * a session go to "disconnect".
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.GroupDataForm;
import com.talrarex.util.Tools;
import com.talrarex.util.UserInfo;
import com.talrarex.util.UsersManagement;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

public class EditGroupAction extends Action
{
	/**
	 * Turns displaytag's page, order and sort parameters into a row offset and an ORDER BY clause.
	 * It fetches one page of member rows and wraps each row as a UserInfo that carries the group
	 * id. As a side effect, it stores pageSize and totalCount on the request.
	 */
	public ArrayList GetUsersForGroup(String groupId, HttpServletRequest request,
            String sUserName) throws Exception
    {
   	 int totalCount = 0;
   	int pageSize = UsersManagement.getUserDefinedPageSize(sUserName);
        // The encoder builds the parameter names displaytag uses for the table with id "group", so
        // they match that table's paging and sorting links.
        ParamEncoder paramEncoder = new ParamEncoder("group");
        String pageNumber = request.getParameter(paramEncoder.encodeParameterName("p"));
        String orderProperty = request.getParameter(paramEncoder.encodeParameterName("o"));
        String sortProperty = request.getParameter(paramEncoder.encodeParameterName("s"));

        int firstResult = 0;
        if (!Tools.isNullOrEmpty(pageNumber)) {
            // Page numbers start at 1, so page 3 with a page size of 20 gives firstResult 40. A
            // non-numeric page value makes parseInt throw.
            firstResult = (Integer.parseInt(pageNumber) - 1) * pageSize;
        }

        boolean orderAscending = true;
        if (!Tools.isNullOrEmpty(orderProperty)) {
            // Order value 2 means ascending and any other number means descending. With no order
            // parameter, the list is ascending.
            orderAscending = ((Integer.parseInt(orderProperty) == 2) ? true : false);
        }


        // The sort index maps to one of three quoted column names. A missing or unknown index
        // falls back to "username", so only these three fixed strings ever reach the ORDER BY.
        if (Tools.isNullOrEmpty(sortProperty)) {
            sortProperty = "\"username\"";
        }

        if (sortProperty.equals("0")) {
            sortProperty = "\"username\"";
        } else if (sortProperty.equals("1")) {
            sortProperty = "\"firstname\"";
        } else if (sortProperty.equals("2")) {
            sortProperty = "\"lastname\"";
        } else {
            sortProperty = "\"username\"";
        }

        String sOrderBy = "";

        // For example, sort "1" with order "2" gives: order by "firstname" ASC.
        if(orderAscending)
            sOrderBy = "order by "+sortProperty+" ASC";
        else
            sOrderBy = "order by "+sortProperty+" DESC";


        ArrayList<UserInfo> alUserList = new ArrayList<UserInfo>();
        DBManagement dbManagment = new DBManagement(request);
        Long count = dbManagment.getCountUsersIdsFromGroup(groupId);
        // When the count is null, totalCount stays 0. Otherwise the count is queried a second time
        // for its value.
        if(count!=null){
        	totalCount =dbManagment.getCountUsersIdsFromGroup(groupId).intValue();
        }
        //Pobranie listy użytkowników
        ArrayList<String[]> aUsers = dbManagment.getUsersIdsFromGroup(groupId, sOrderBy, firstResult, pageSize);

        // Each row array holds the user name at [0], the first name at [1] and the last name at
        // [2].
        if(aUsers !=null)
        {	           
            for(int i = 0; i < aUsers.size(); i++)
            {
                UserInfo usersInfo = new UserInfo();
                usersInfo.setM_sSpecialValue(groupId);
                usersInfo.setM_sUserName(aUsers.get(i)[0]);
                usersInfo.setM_sUserFirstName(aUsers.get(i)[1]);
                usersInfo.setM_sUserLastName(aUsers.get(i)[2]);
                alUserList.add(usersInfo);
            }
        }
        // These two attributes feed the table's paging; totalCount is the group's full member
        // count, not just this page.
        request.setAttribute("pageSize", pageSize);
        request.setAttribute("totalCount", totalCount);
        return alUserList;
    }

    public ActionForward execute(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception{

        HttpSession session = request.getSession( false );
        if( session != null && ( session.getAttribute( "username" ) != null ) ) 
        {
	        String userName = ( String )session.getAttribute( "username" );
	        GroupDataForm groupDataForm = (GroupDataForm)form;                  
	        String groupId = request.getParameter("groupId");
	        groupId = Tools.decodeJavaUTF8String(groupId);
	        //user group administration
	        UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
	        // The description comes from the workflow engine's user-group administration, not from
	        // DBManagement.
	        String sGroupDecr = uga.getGroupDescription(groupId);
	        groupDataForm.setGroupDescr(sGroupDecr);
	        groupDataForm.setGroupName(groupId);
	
	        //Metoda pobierajaca informacje o uzytkownikach, ktorzy naleza do grupy GroupName 
	        ArrayList alUserList = GetUsersForGroup(groupId, request, userName);
	                  
	        request.setAttribute("userList", alUserList); 
	    	request.setAttribute("groupId", groupId);
	    	return mapping.findForward("showEditGroup");
        }
        // No session, or a session without "username", ends here.
        return mapping.findForward( "disconnect" );
    }
}
