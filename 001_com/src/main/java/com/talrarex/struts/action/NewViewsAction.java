/*
 * Forwards to the "showWorkflowViews" mapping, and the Struts entry point delegates to a
 * mapping-only overload so other actions can reach the same view without a request.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NewViewsAction extends Action {

    public NewViewsAction() {
    }

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        return execute(mapping);
    }

    /**
     * Also called directly, with the mapping alone.
     */
    public ActionForward execute(ActionMapping mapping) {
        // findForward returns null when the mapping defines no such forward.
        return mapping.findForward("showWorkflowViews");
    }

}
