/*
 * Handles the admin form that creates an e-mail notification for a workflow process, then
 * redisplays the notification page for that process. After confirming a logged-in admin, execute
 * checks the form fields in a fixed order. When all checks pass, it inserts a notification
 * definition and uses the id that insert returns to link the definition to the process and
 * activity and to store one recipient. Whether or not anything was saved, it loads the process's
 * activities, variables and existing notifications into request attributes for the page. Any
 * exception is logged and turned into a generic error message.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.struts.form.NotificationForm;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.Authorization;
import com.talrarex.util.NotificationInfo;
import com.talrarex.util.ProcessVariableHelper;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.i18n.MessageHelper;
import com.talrarex.database.NotificationDefTable;
import com.talrarex.database.NotificationProcActTable;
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
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class AddNotificationAction extends Action {


	/**
	 * Shared by all requests of this action; here it is used only to log exceptions caught in
	 * execute.
	 */
	public static Logger log = Logger.getLogger(AddNotificationAction.class);

    @SuppressWarnings({"rawtypes","unchecked"})
	@Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {

        // Set before the try so the catch block still has a target: an exception thrown before a
        // disconnect or welcome choice leaves the user on the notification page with the generic
        // error.
        String forward = "processEmailNotification";
        try {

        	I18N oMessage = new I18N(request);
        	
        	// Resolves the localized activity names built further down from XPDL keys for the
        	// selected package and process.
        	I18Nxpdl xpdl = new I18Nxpdl(request);
            
            // getSession(false) does not create a session, so a missing or expired one leads to
            // the disconnect forward instead of a fresh empty session.
            HttpSession session = request.getSession(false);
            String username = session != null ? (String)session.getAttribute("username") : null;
            if(session == null || username == null){
                forward = "disconnect";
            }else{
                //Only users with Admin rights can see this page
                if (!Authorization.checkIsUserAdmin(username)) {
                    forward = "welcome";
                }else{

                    // The cast assumes the mapping binds a NotificationForm; any other form type
                    // throws ClassCastException, which the catch reports as an unknown error.
                    NotificationForm notificationForm = (NotificationForm)form;
                    
                    String name = notificationForm.getName();
                    String subject = notificationForm.getSubject();
                    String path = notificationForm.getPath();
                    String condition = notificationForm.getCondition();
                    String variable = notificationForm.getVariable();
                    String value = notificationForm.getValue();
                    String activity = notificationForm.getActivity();
                    String recipientType = notificationForm.getRecipientType();
                    String recipient = notificationForm.getRecipient();
                    String process = notificationForm.getProcDefId();
                    boolean bRecipientPerformer = notificationForm.getRecipientPerformer();
                    boolean dontSendOnWeekends = notificationForm.getDontSendOnWeekends();
                    boolean dontSendOnHolidaysAndDaysOff = notificationForm.getDontSendOnHolidaysAndDaysOff();
                    
                    // These stay "success" and empty unless a check fails or the insert succeeds,
                    // and both are sent to the page either way. The checks below form one else-if
                    // chain, so only the first failing field is reported, in the order name,
                    // subject, template path, condition type, recipient type, process, recipient,
                    // delay value.
                    String messageType = "success";
                    String message = "";


                    DBManagement dbm = new DBManagement();

                    //flaga: czy dodac powiadomienie
                    boolean bAddNotificationDef =true;

                    //name jest null lub puste
                    if(name == null || name.trim().compareToIgnoreCase("")==0){
                        //informacja o bledzie i nie dodawaj powiadomienia
                        messageType = "error";
                        //czesc komunikatu wywietlanego uzytkownikowi
                        message = oMessage.getString("Prosze_uzupelnic_nastepujace_pole")+" : "+oMessage.getString("Nazwa");
                        //wartosc flagi
                        bAddNotificationDef =false;
                    }else if(subject == null || subject.trim().compareToIgnoreCase("")==0){
                        //informacja o bledzie i nie dodawaj powiadomienia
                        messageType = "error";
                        //czesc komunikatu wywietlanego uzytkownikowi
                        message = oMessage.getString("Prosze_uzupelnic_nastepujace_pole")+" : "+oMessage.getString("Temat");
                        //wartosc flagi
                        bAddNotificationDef =false;
                    }else if(path == null || path.trim().compareToIgnoreCase("")==0){
                        //informacja o bledzie i nie dodawaj powiadomienia
                        messageType = "error";
                        //czesc komunikatu wywietlanego uzytkownikowi
                        message = oMessage.getString("Prosze_uzupelnic_nastepujace_pole")+" : "+oMessage.getString("Sciezka_szablonu");
                        //wartosc flagi
                        bAddNotificationDef =false;
                    }else if(condition == null || condition.trim().compareToIgnoreCase("")==0){
                        //informacja o bledzie i nie dodawaj powiadomienia
                        messageType = "error";
                        //czesc komunikatu wywietlanego uzytkownikowi
                        message = oMessage.getString("Prosze_uzupelnic_nastepujace_pole")+" : "+oMessage.getString("Typ_warunku_wyslania");
                        //wartosc flagi
                        bAddNotificationDef =false;
                    }else if(recipientType == null || recipientType.trim().compareToIgnoreCase("")==0){
                        //informacja o bledzie i nie dodawaj powiadomienia
                        messageType = "error";
                        //czesc komunikatu wywietlanego uzytkownikowi
                        message = oMessage.getString("Prosze_uzupelnic_nastepujace_pole")+" : "+oMessage.getString("Typ_odbiorcy");
                        //wartosc flagi
                        bAddNotificationDef =false;
                    }else if(process == null || process.trim().compareToIgnoreCase("")==0){
                        //informacja o bledzie i nie dodawaj powiadomienia
                        messageType = "error";
                        //czesc komunikatu wywietlanego uzytkownikowi
                        message = oMessage.getString("Nieznany_blad");
                        //wartosc flagi
                        bAddNotificationDef =false;
                    }else if(StringUtils.isBlank(recipient) && !recipientType.equals("participanthigherposition") && !recipientType.equals("participant")){
                        // Only the recipient types participant and participanthigherposition may
                        // leave the recipient blank; for example, type "user" with a blank
                        // recipient stops here, while type "participant" with a blank one passes.
                        messageType = "error";
                        message = MessageHelper.getMessage("Prosze_uzupelnic_nastepujace_pole")+" : "+MessageHelper.getMessage("Odbiorca");
                        bAddNotificationDef =false;
                    }else if(!StringUtils.isNumeric(value) && StringUtils.isNotBlank(value)){
                        // The delay value is optional, but when given it must consist only of
                        // digits as StringUtils.isNumeric judges them: "15" passes, while "-5",
                        // "1.5" or " 15" fail because the sign, dot or space is not a digit.
                        messageType = "error";
                        message = MessageHelper.getMessage("Prosze_uzupelnic_nastepujace_pole")+" : "+MessageHelper.getMessage("Opoznienie_powiadomienia");
                        bAddNotificationDef =false;
                    }
                    
                    //jesli brak bledow to dodaj
                    if (bAddNotificationDef){

                        // wstaw do bazy obiekt powiadomienie NotificationDefTable
                        NotificationDefTable notificationDefTable = new NotificationDefTable();
                        //nazwa
                        notificationDefTable.setName(name);
                        //temat
                        notificationDefTable.setSubject(subject);
                        //sciezka szablonu
                        notificationDefTable.setTemplatePath(path);
                        //typ warunku
                        notificationDefTable.setConditionType(condition);
                        //nazwa zmiennej
                        notificationDefTable.setConditionVarName(variable);
                        //wartosc warunku
                        notificationDefTable.setConditionVal(value);
                        // odbiorca przypisany do ostatnio zadania
                        notificationDefTable.setRecipientPerformer(bRecipientPerformer);
                        // nie wysyłaj w weekenda
                        notificationDefTable.setDontSendOnWeekends(dontSendOnWeekends);
                        // nie wysyłaj w swieta i dni wolne
                        notificationDefTable.setDontSendOnHolidaysAndDaysOff(dontSendOnHolidaysAndDaysOff);

                        //dodaje do bazy i zwraca identyfikator
                        String notificationDefId = String.valueOf(dbm.addNotificationDef(notificationDefTable));


                        // wstaw do bazy obiekt NotificationProcActTable
                        NotificationProcActTable notificationProcActTable = new NotificationProcActTable();
                        //fk identyfikator aktywnosci
                        notificationProcActTable.setActivityDefId(activity);
                        //fk poroces
                        notificationProcActTable.setProcessDefId(process);
                        //fk identyfikator powiadomienia
                        notificationProcActTable.setNotificationDefId(notificationDefId);
                        //dodanie obiektu do bazy
                        dbm.addNotificationProcAct(notificationProcActTable);

                        // wstaw do bazy obiekt NotificationRecipientTable
                        NotificationRecipientTable notificationRecipientTable = new NotificationRecipientTable(notificationDefId,recipientType,recipient,"false");
                        //dodanie do bazy
                        dbm.addNotificationRecipient(notificationRecipientTable);

                        //informacja ze udanio dodano
                        message = MessageHelper.getMessage("Powiadomienie_zostalo_dodane");

                        // Set only after the three inserts above complete; a failed check leaves
                        // it unset. The definition is inserted first because its returned id is
                        // the foreign key that both the process-activity link and the recipient
                        // row need.
                        request.setAttribute("auditSuccess", true);

                        //wyzerowanie formularza
                        notificationForm.setName("");
                        // The form is cleared only after a save, back to its defaults: condition
                        // "create", recipient type "user", no performer recipient, and both
                        // skip-sending flags on. After a failed check the entered values stay on
                        // the form.
                        notificationForm.setSubject("");
                        notificationForm.setPath("");
                        notificationForm.setCondition("create");
                        notificationForm.setVariable((String)null);
                        notificationForm.setValue("");
                        notificationForm.setActivity("");
                        notificationForm.setRecipientType("user");
                        notificationForm.setRecipient("");
                        notificationForm.setRecipientPerformer(false);
                        notificationForm.setDontSendOnWeekends(true);
                        notificationForm.setDontSendOnHolidaysAndDaysOff(true);


                    }

                    // Runs whether or not the save happened, so a failed check still shows the
                    // full page for the same process; the process id comes from the form.
                    String procTypeId = process;
                    String sPackageId = request.getParameter("processPackageId");

                    // A package id passed with the request is used as is; only when it is blank is
                    // it looked up from the process definition id.
                    if(StringUtils.isBlank(sPackageId)){
                    	sPackageId = SharkFunctions.getPackageManager().getPackageIdByProcessDefinitionId(procTypeId);
                    }
                    
                    // The process definition loaded here supplies the activity list and is also
                    // passed on to build the notification list.
                    WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(procTypeId, sPackageId);
                    Activities activities = wp.getActivities();
                    ArrayList<String[]> alActi = new ArrayList<String[]>();
                    for( int i = 0; i < activities.size(); i++ ){
                        Activity activityTMP = activities.get(i);
                        
                        // Each entry pairs the raw activity id with the text I18Nxpdl returns for
                        // a key built from the package, process and activity ids, giving a
                        // two-element array {id, label}.
                        String key = XpdlKey.forPackage(sPackageId).forProcess(procTypeId).forActivity(activityTMP.getId()).getKey();
                        
                        alActi.add(new String[]{ activityTMP.getId(), xpdl.getString(key) });                        
                    }

                    ProcessVariableHelper pvh = new ProcessVariableHelper();
                    ArrayList<ActivityVariable> alVars = pvh.getVariablesForProcess(procTypeId);

                    // The existing notifications are built by the static helper in
                    // ProcessEmailNotificatonAction, so after a save the list already includes the
                    // new notification.
                    ArrayList<NotificationInfo> alNotificationInfo = ProcessEmailNotificatonAction.getNotificationInfo(sPackageId, procTypeId, wp);
                    
                    request.setAttribute("alNotificationInfo",alNotificationInfo);
                    request.setAttribute("procTypeId", procTypeId);
                    request.setAttribute("activities", alActi);
                    request.setAttribute("variables", alVars);
                    request.setAttribute("message", message);
                    request.setAttribute("messageType", messageType);
                    // Re-set so that every admin request reaching this point shows the
                    // notification page.
                    forward = "processEmailNotification";
                }
            }
        } catch (Exception e) {
            // The stack trace goes only to the log; the page gets a generic message, and
            // attributes set later in the try, such as the activity list, may be missing.
            log.error(e.getMessage(), e);
            request.setAttribute("messageType", "error");
            request.setAttribute("message", MessageHelper.getMessage("Nieznany_blad"));
        }
        return mapping.findForward(forward);
    }
}
