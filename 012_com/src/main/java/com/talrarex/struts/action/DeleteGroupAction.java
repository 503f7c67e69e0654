/*
 * Deletes a group, for administrators only, and then shows the refreshed group list. The work runs
 * in one Hibernate transaction through a TransactionTemplate whose callback receives the session.
 * Inside it validate blocks deletion when a member would be left with no group; otherwise the
 * group, its System rights, calendar shares, report and search view protections and notification
 * recipients are deleted. Outcome messages travel as request attributes, and the page size and
 * group list are read after the transaction.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.SessionAwareTransactionCallbackWithoutResult;
import com.talrarex.util.Authorization;
import com.talrarex.util.GroupInfo;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;
import org.springframework.transaction.support.TransactionTemplate;

public class DeleteGroupAction extends Action
{

    public static Logger log = Logger.getLogger(DeleteGroupAction.class);

	/**
	 * Metoda do usuwania grupy
	 */
	public ActionForward execute( ActionMapping mapping, ActionForm form,
			final HttpServletRequest request, HttpServletResponse response ) throws Exception
	{
        log.debug("******************************DeleteGroupAction********************");
		HttpSession httpSession = request.getSession( false );
		// Without a session there is no user to check, so the request goes to "disconnect".
		if( httpSession == null ) {
			return mapping.findForward( "disconnect" );
		}
		String userName = (String)httpSession.getAttribute( "username" );
		if( !Authorization.checkIsUserAdmin( userName ) ) {
			return mapping.findForward( "welcome" );
		}
		// Passing the session into doWithSession lets all DBManagement calls share the transaction
		// the template opens.
		TransactionTemplate tt = new TransactionTemplate( TransactionManagerFactory.getHibernateTransactionManager() );
		tt.execute( new SessionAwareTransactionCallbackWithoutResult()
		{

			@Override
			public void doWithSession( Session session )
			{
		        // request is final so the anonymous callback can read it; the group name is
		        // decoded before use.
		        String groupName = request.getParameter("groupId");
		        groupName = Tools.decodeJavaUTF8String(groupName); //dekodujemy nazwe grupy (jesli maja znaki diakrytyczne).

		        UserService us = (UserService)ServiceFactory.getUserService();
		        // When validation fails it has already set the error attributes, so the callback
		        // simply returns with nothing deleted.
		        if( !validate( request, groupName, us ) )
				{
					return;
				}

		        try
		        {
		    		// The group is deleted first, then its rights and dependent rows, each keyed
		    		// by the group name and using the same session.
		    		us.deleteGroup( groupName );
		    		Authorization.deleteRight( session, "System", groupName, true, new String[0] );

		    		DBManagement dbm = new DBManagement();
					dbm.deleteUserCalendarShareByShareUserId(groupName, session);
					dbm.deleteReportProtectionByShareUserId(groupName, true, session);
					dbm.deleteUserSearchViewProtectionByShareUserId(groupName, true, session);
					dbm.deleteNotificationRecipientById("group", groupName, session);
					request.setAttribute("messageType", "success");
			        request.setAttribute("message", MessageHelper.getMessage("Pomyslnie_usunieto_grupe"));
			        request.setAttribute("auditSuccess", true);
		        }
		        catch( Exception e )
		        {
		        	// An exception here does not leave the callback; the error is reported through
		        	// the request attributes only.
		        	request.setAttribute( "messageType", "error" );
			        request.setAttribute( "message", MessageHelper.getMessage("Wystapil_blad_podczas_usuwania_grupy" ) );
			        request.setAttribute( "auditSuccess", false );
		            log.debug("Group does not exist", e);
		        }
			}

			// Returns false on the first member whose group set has exactly one entry; for example
			// a user in groups {G} blocks deleting G, while a user in {G, H} does not. A group
			// with no members passes.
			private boolean validate( HttpServletRequest request, String groupName, UserService us )
			{
				List<User> usersInGroup = FinderFactory.getUserFinder().findByGroup( groupName );
				for( User user : usersInGroup )
				{
					if( user.getGroups().size() == 1 )
					{
						request.setAttribute( "messageType", "error" );
						request.setAttribute( "message", MessageHelper.getMessage( "group.delete.warning.user_only_in_this_group" ) );
						request.setAttribute( "auditSuccess", false );
						log.debug( "Delete group " + groupName
								+ " failed, because there is at least one user assigned only to this group" );
						return false;
					}
				}
				return true;
			}
		} );

		// Page size and the group list are loaded after the transaction has finished, so the list
		// reflects a completed delete.
		UserSettingsService uss = (UserSettingsService)ServiceFactory.getUserSettingsService();
		int pageSize = uss.getUserPageSize( userName );
		request.setAttribute("pageSize", pageSize);
      GroupAdminAction groupAdminAction = new GroupAdminAction();
      List<GroupInfo> alGroupList = groupAdminAction.GetGroupList(request);
      request.setAttribute("groupsInfo", alGroupList);
		    
		return mapping.findForward( "showNewGroups" );
	}

}
