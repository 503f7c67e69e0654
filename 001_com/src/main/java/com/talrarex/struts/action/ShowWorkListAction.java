/*
 * Entry point for the work list. It clears this session's entry in the sequential-activity cache
 * and sends anonymous users to their default view. Otherwise, with no refresh or state option, it
 * shows the activity list. With an option, it stores refresh and state in the session and
 * redirects back to the same action. Options come from request parameters or from the constructor
 * fields, and a request parameter wins over the field for the state.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivityCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ForwardingActionForward;

@Slf4j
public class ShowWorkListAction extends Action {

    private final SequentialActivityCache sequentialActivityCache = SpringContext.getBean(SequentialActivityCache.class);

    /**
     * Preset options from the two-argument constructor; through the no-argument constructor they
     * stay false and null, so only request parameters count.
     */
    private boolean refreshActivities;

    private String activityState;

    public ShowWorkListAction() {
    }

    public ShowWorkListAction(boolean refreshActivities, String activityState) {
        super();
        this.refreshActivities = refreshActivities;
        this.activityState = activityState;
    }

    @Override
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        log.trace("******************** ShowWorkListAction ********************");
        HttpSession session = request.getSession(false);
        // The cache is keyed by session id, so only this session's entries are dropped.
        sequentialActivityCache.invalidate(session.getId());
        String username = (String) session.getAttribute("username");
        // The user name is looked up in the user-info cache; anonymous users get a server-side
        // forward to the default view instead of the work list.
        if(username != null && SpringContext.getBean(UserInfoCache.class).get().get(username).isAnonymous()){
            return new ForwardingActionForward("/ShowUserDefaultView.do");
        }

        request.setAttribute("activeTab", "ShowWorkListAction.do");

        // With no option from either the request or the fields, the activity list is shown at once
        // and the session is left untouched.
        if (!StringUtils.isNotBlank(request.getParameter("refreshActivities")) &&
                !refreshActivities &&
                !StringUtils.isNotBlank(request.getParameter("activityState")) &&
                !StringUtils.isNotBlank(activityState)) {
            return mapping.findForward("userActivitiesList");
        }

        // && binds tighter than ||, so this reads as (parameter equals "true" in any case) or the
        // field flag; a parameter of "false" sets nothing unless the field is true.
        if (StringUtils.isNotBlank(request.getParameter("refreshActivities")) &&
                request.getParameter("refreshActivities").equalsIgnoreCase("true") ||
                refreshActivities) {
            session.setAttribute("refreshActivities", true);
        }

        if (StringUtils.isNotBlank(request.getParameter("activityState")) ||
                StringUtils.isNotBlank(activityState)) {
            // The request parameter overrides the field: a parameter of "closed" with a field of
            // "open" stores "closed".
            String activityStateValue = (StringUtils.isNotBlank(request.getParameter("activityState")))
                    ? request.getParameter("activityState")
                    : activityState;
            session.setAttribute("activityState", activityStateValue);
        }

        // The redirect (true) makes the browser call the action again. The options then travel in
        // the session rather than in the URL.
        return new ActionForward("/ShowWorkListAction.do", true);

    }

}
