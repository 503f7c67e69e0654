/*
 * Checks a submitted form describing an action for a document class, stores it as an ActionTable
 * row through DBManagement, and shows the class's action list again. Requests with no session or
 * no "username" in the session go to "welcome". A validation failure and a successful save both
 * end in redirect, which reloads the actions, translates their type and source labels, and
 * forwards to "showNewActions".
 */
package com.talrarex.struts.action;

import com.talrarex.database.ActionTable;
import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.AddActionForm;
import com.talrarex.util.ActionVerifier;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddActionAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession(false);

        if (session == null || session.getAttribute("username") == null) {
            return mapping.findForward("welcome");
        }

        I18N i18n = new I18N(request);
        DBManagement dbm = new DBManagement();
        AddActionForm addActionForm = (AddActionForm) form;
        // ActionVerifier validates the form when it is constructed; its outcome is read through
        // isSuccess and getErrorMessage.
        ActionVerifier av = new ActionVerifier(addActionForm, i18n, "", true);

        if (!av.isSuccess()) {
            request.setAttribute("message", av.getErrorMessage());
            request.setAttribute("messageType", "error");

            // On a validation failure nothing is written to the database; only the error message
            // reaches the view.
            return redirect(mapping, form, request, response, i18n);
        }

        // The form's process value is stored as actionValue and its values field as actionValue2.
        ActionTable actionTable = ActionTable.builder()
                .docclassId(new Long(addActionForm.getDocclassId()))
                .actionName(addActionForm.getActionName())
                .actionSource(addActionForm.getActionSource())
                .invokeForNewVersion(Boolean.valueOf(addActionForm.getInvokeForNewVersion()))
                .actionType(addActionForm.getActionType())
                .actionValue(addActionForm.getActionProcess())
                .actionValue2(addActionForm.getValues())
                .build();

        dbm.addAction(actionTable);

        request.setAttribute("message", MessageHelper.getMessage("Akcja_zostala_dodana"));
        request.setAttribute("messageType", "success");
        // auditSuccess is set only on this path, so a rejected form is never marked as a
        // successful change.
        request.setAttribute("auditSuccess", true);

        return redirect(mapping, form, request, response, i18n);
    }

    private ActionForward redirect(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, I18N i18n) {
        // The class id is read again from the raw request parameter, not from the form, to choose
        // which actions to list.
        String docclassId = request.getParameter("docclassId");
        ActionsAction actionsAction = new ActionsAction();
        ArrayList<ActionTable> alActions = actionsAction.GetActions(request, docclassId);

        // The type and source fields are overwritten with translated text on these loaded objects,
        // so the list holds display labels rather than the stored keys.
        for (ActionTable action : alActions) {
            action.setActionType(i18n.getString(action.getActionType()));
            action.setActionSource(i18n.getString(action.getActionSource()));
        }
        request.setAttribute("alActions", alActions);
        return mapping.findForward("showNewActions");
    }

}
