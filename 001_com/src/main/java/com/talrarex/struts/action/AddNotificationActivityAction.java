/*
 * Links an existing notification to one more process activity and returns the refreshed activity
 * list fragment. For a logged-in admin it reads the process, notification and activity ids from
 * request parameters and scans the notification's stored links. It inserts a new link only if none
 * exists yet for that process and activity. The list is then rebuilt through
 * EditNotificationAction for the page.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;
import com.talrarex.database.NotificationProcActTable;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddNotificationActivityAction extends Action {
    private static final Logger LOG = Logger.getLogger(AddNotificationActivityAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		LOG.trace("****************************** AddNotificationActivity ******************************");
        try {
            // getSession(false) does not create a session, so an expired one ends at the
            // disconnect forward.
            HttpSession session = request.getSession(false);
            String username = session != null ? (String)session.getAttribute("username") : null;
            if(session == null || username == null){
                return mapping.findForward("disconnect");
            }
            //Only users with Admin rights can see this page
            if (!Authorization.checkIsUserAdmin(username)) {
                return mapping.findForward("welcome");
            }


            // All three parameters must be present for an insert; if any is missing nothing is
            // written, but the activity list below is still loaded.
            String procDefId = request.getParameter("procDefId");
            String notificationDefId = request.getParameter("id");
            String activityDefId = request.getParameter("activity");// identytifaktor aktywnoaci

                //jesli nie ma blgedow dodaj do bazy
                if(procDefId!=null && notificationDefId!=null && activityDefId!=null){

                    // czy istnieje juz aktywonosc
                    boolean activityExists = false;

                    DBManagement dbm = new DBManagement();

                    //pobranie aktywnosi do okreslonego procesu dla konkretnego powiadomienia
                    ArrayList<NotificationProcActTable> alNotificationProcActTable= dbm.getNotificationProcActByNotificationDefId(notificationDefId);
                    NotificationProcActTable notificationProcActTable = null;
                    // While scanning, links without an activity id are deleted as they are met,
                    // and the loop stops at the first link with the same process and activity. For
                    // example, with rows [empty, (P,A), empty] and a request for (P,A), only the
                    // first empty row is deleted and no insert follows.
                    for(int i=0;i<alNotificationProcActTable.size();i++){
                        notificationProcActTable = alNotificationProcActTable.get(i);
                        //usuniecie rekordow bez identyfikatora aktywnosci
                        if(Tools.isNullOrEmpty(notificationProcActTable.getActivityDefId())){
                            dbm.deleteNotificationProcActById(String.valueOf(notificationProcActTable.getId()));
                        }else if(notificationProcActTable.getProcessDefId().compareTo(procDefId)==0 && notificationProcActTable.getActivityDefId().compareTo(activityDefId)==0){
                            //ustaw ze istnieje identyfikator
                            activityExists = true;
                            break;
                        }
                    }

                    //jesli nie istnieje aktywnosci w bazie
                    if(!activityExists){
                        //dodam do bazy
                        dbm.addNotificationProcAct(new NotificationProcActTable(notificationDefId, procDefId, activityDefId));
                    }

                }

                //pobranie wszystkich obiektow aktywnosci dla powiadomienia
                request.setAttribute("alNotificationActivityInfo",EditNotificationAction.getNotificationActivityInfo(notificationDefId ,session));
        } catch (Exception e) {
            // Errors are only logged; the same fragment forward is returned, possibly without the
            // list attribute if the failure came before it was set.
            LOG.error(e.getMessage(), e);
        }
        
        return mapping.findForward("showNewNotificationActivity");
	}

}
