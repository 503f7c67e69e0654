/*
 * Adds an index definition to a document class when the form carries a non-blank name, ordering it
 * after the class's current highest index. The class's index list is then reloaded and the request
 * goes to "showNewIndexies". Requests without a session or a "username" attribute go to "welcome".
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;
import com.talrarex.struts.form.IndexForm;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddIndexAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        IndexForm indexForm = (IndexForm) form;
        String docclassId = request.getParameter("docclassId");

        HttpSession session = request.getSession(false);
        if ((session == null) || (session.getAttribute("username") == null)) {
            return mapping.findForward("welcome");
        }

        // A blank or whitespace-only name skips the insert, but the list reload and the success
        // message below still run.
        if ((indexForm.getIndexName() != null) && (indexForm.getIndexName().trim().length() > 0)) {

            DBManagement dbm = new DBManagement();
            //odczytanie największego porządku dla definicji klasy dokumentów i zwiększenie go
            Long lMaxIdx = dbm.getMaxOrderIndex(docclassId);
            // Null means the class has no indexes yet. Using -1 makes the first order 0, and a
            // current maximum of 4 gives 5.
            if (lMaxIdx == null) {
                lMaxIdx = new Long(-1);
            }
            // The class id here comes from the form, while the maximum order used the "docclassId"
            // request parameter. Both must name the same class.
            IndexTable indexTable = new IndexTable(new Long(indexForm.getDocclassId()),
                    indexForm.getIndexName(),
                    indexForm.getIndexDescription(),
                    indexForm.getIndexType(),
                    indexForm.getIndexValue());
            indexTable.setIndexOrderId(lMaxIdx + 1);
            dbm.addIndex(indexTable);
            request.setAttribute("auditSuccess", true);
        }
        IndeciesAction indeciesAction = new IndeciesAction();
        ArrayList alIndecies = indeciesAction.GetIndecies(request, docclassId);
        request.setAttribute("alIndecies", alIndecies);
        // This success message is set whether or not an index was inserted above.
        request.setAttribute("message", MessageHelper.getMessage("Indeks_zostal_dodany"));
        request.setAttribute("messageType", "success");
        return mapping.findForward("showNewIndexies");
    }
}
