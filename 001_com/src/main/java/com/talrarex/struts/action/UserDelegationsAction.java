package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Only logs and forwards to showUserDelegation; no session or right check happens here.
 */
@Slf4j
public class UserDelegationsAction extends Action {    

    @Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
    	log.info("******************************UserDelegationsAction********************");    	
        return mapping.findForward("showUserDelegation");
	}    
}
