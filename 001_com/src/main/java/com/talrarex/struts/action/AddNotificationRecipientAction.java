/*
 * Adds a recipient to an existing notification and returns the refreshed recipient list fragment.
 * For a logged-in admin it reads the notification id, recipient type, recipient value and
 * exclusion flag from request parameters, not from the bound form. It normalizes the flag and
 * checks for a blank recipient and for an existing entry. It inserts only when neither check
 * blocks, then reloads the list through EditNotificationAction along with a message for the page.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;
import com.valdador.pwfl.i18n.MessageHelper;
import com.talrarex.database.NotificationRecipientTable;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddNotificationRecipientAction extends Action{

    public static Logger log = Logger.getLogger(AddNotificationRecipientAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
    	log.info("****************************** AddNotificationRecipientAction *********************************");
        try {
            HttpSession session = request.getSession(false);
            String username = session != null ? (String)session.getAttribute("username") : null;
            if(session == null || username == null){
                return mapping.findForward("disconnect");
            }
            //Only users with Admin rights can see this page
            if (!Authorization.checkIsUserAdmin(username)) {
                return mapping.findForward("welcome");
            }
            
            // The notification id arrives as parameter "id" and is used as the key for both the
            // duplicate scan and the insert.
            String notificationDefId = request.getParameter("id");// identytifaktor powiadomiena
            String recipientType = request.getParameter("recipientType");
            String recipient = request.getParameter("recipient");// odbiorca
            String recipientExcluded = request.getParameter("recipientExcluded");// wykluczenie
            
            String messageType = "success";
            String message = "";
            boolean recipientsNameBlank = false;
            
            // Only participant and participanthigherposition may have a blank recipient. Unlike
            // the checks in AddNotificationAction, this one does not stop the flow: the duplicate
            // scan still runs, and the flag only blocks the insert.
            if(StringUtils.isBlank(recipient) && !recipientType.equals("participanthigherposition") && !recipientType.equals("participant")){
                messageType = "error";
                message = MessageHelper.getMessage("Prosze_uzupelnic_nastepujace_pole")+" : "+MessageHelper.getMessage("Odbiorca");
                recipientsNameBlank = true;
            }
            
            //wartosc z pola wyboru: "true" lub "on" oznacza wykluczenie
            if(!Tools.isNullOrEmpty(recipientExcluded) && (recipientExcluded.compareToIgnoreCase("true")==0 || recipientExcluded.compareToIgnoreCase("on")==0)){
                // The value "true" or "on", in any case, becomes "true"; any other value or a
                // missing parameter becomes "false", so only these two strings are stored.
                recipientExcluded = "true";
            }else{
                recipientExcluded = "false";
            }
            
            // czy istnieje juz odbiorca
            boolean recipientExists = false;
            
            DBManagement dbm = new DBManagement();
            
            //pobranie odbiorcow dla konkretnego powiadomienia
            ArrayList<NotificationRecipientTable> alNotificationRecipient = dbm.getNotificationRecipientByNotificationDefId(notificationDefId);
            NotificationRecipientTable notificationRecipientTable = null;
            // A recipient counts as present when both type and value match; the exclusion flag is
            // not compared, so re-adding the same recipient with a different flag adds nothing.
            // StringUtils.equals treats two nulls as equal, so a second participant entry with no
            // value is also a duplicate.
            for(int i=0;i<alNotificationRecipient.size();i++){
                notificationRecipientTable = alNotificationRecipient.get(i);
                //sprawdzam czy juz istnieje
                if(notificationRecipientTable.getRecipientType().compareTo(recipientType)==0 && StringUtils.equals(notificationRecipientTable.getRecipientVal(), recipient)){
                    //ustaw ze istnieje identyfikator
                    recipientExists = true;
                }
            }
            
            //jesli nie istnieje, dodaj to bazy
            if(recipientExists==false && recipientsNameBlank == false){
                //dodaje nowy rodzaj powiadomienia
                notificationRecipientTable = new NotificationRecipientTable(notificationDefId,recipientType,recipient,recipientExcluded);
                //dodajemy nowy typ powiadomienia
                dbm.addNotificationRecipient(notificationRecipientTable);
            }

            //pobranie obiektow
            request.setAttribute("alNotificationRecipientInfo",EditNotificationAction.getNotificationRecipientInfo(notificationDefId));
            // A duplicate leaves the message empty with type "success", so the skipped insert
            // produces no message text.
            request.setAttribute("message", message);
            request.setAttribute("messageType", messageType);

        } catch (Exception e) {
            // Only logged; the fragment forward below is returned even after a failure, possibly
            // without the list or message attributes.
            log.error(e.getMessage(), e);
        }
        
        return mapping.findForward("showNewNotificationRecipient");
    }
}
