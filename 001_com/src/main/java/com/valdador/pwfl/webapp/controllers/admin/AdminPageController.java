/*
 * Serves the audit administration JSP at Audits.do. The path is returned only after the
 * authorization helper's full-administration check, called with a no-op callback, has returned.
 */
package com.valdador.pwfl.webapp.controllers.admin;

import com.valdador.pwfl.web.security.AuthorizationHelper;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@AllArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class AdminPageController {
	
	private final AuthorizationHelper authorizationHelper;
	
	@RequestMapping("Audits.do")
	public String getAuditPage() {
		authorizationHelper.assertFullAdministrationRights(() -> {});
		return "/admin/audit/auditadmin.jsp";
	}

}
