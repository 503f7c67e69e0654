package com.talrarex.struts.action;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NewViewsAction extends Action {

    public NewViewsAction() {
    }

    /**
     * This overloads rather than overrides the Struts execute; callers invoke it directly.
     */
    public ActionForward execute(ActionMapping mapping) {
        return mapping.findForward("showWorkflowViews");
    }

}
