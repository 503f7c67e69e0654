/*
 * Handles a POST to password/ldap/change that changes a user's password in an LDAP domain. It
 * looks up the named Domain, builds an LdapPasswordChanger with the user name and current
 * password, and asks it to set the new one. The outcome is attached to the request as an "audit"
 * attribute instead of being stored here. Success returns 200 with an empty body. A
 * NamingException returns 406 with a map that classifies the LDAP error; any other exception
 * returns 406 with no body.
 */
package com.valdador.pwfl.web.controller.api.administration.user.security;

import com.google.common.collect.ImmutableMap;
import com.talrarex.ldap.LdapErrorCodes;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.security.LdapPasswordChanger;

import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * Kontroler odpowiedzialny za zmianę hasła użytkownika w domenie LDAP
 *
 */
@Controller
@RequestMapping("password/ldap")
public class LdapUserPasswordController {

	private static Logger log = Logger.getLogger(LdapUserPasswordController.class);

	@Autowired
	UserService userService;
	@Autowired
	DomainService domainService;
	
	/**
	 * Metoda zmieniająca hasło użytkownika
	 *
	 * @param currentPassword
	 *            obecne hasło
	 * @param newPassword
	 *            nowe hasło
	 * @return mapa w postaci JSON
	 */
	@ResponseBody
	@RequestMapping(value = "change", method = RequestMethod.POST)
	public ResponseEntity<Map<String, Object>> changePassword(HttpServletRequest request, 
			@RequestParam("domain") String domainName, 
			@RequestParam("username") String username, 
			@RequestParam("currentPassword") String currentPassword, 
			@RequestParam("password") String newPassword) {
		
		// Declared outside the try so the finally block can close it. It stays null when the
		// domain lookup or the constructor throws, and then close is skipped.
		LdapPasswordChanger ldapPasswordChanger = null;
		
		try {
			Domain domain = domainService.getByName(domainName);
			ldapPasswordChanger = new LdapPasswordChanger(domain, username, currentPassword);
			ldapPasswordChanger.changeUserPassword(newPassword);
			// The audit wrapper is set on the request in every branch, built with success true
			// here and false in both catch blocks.
			request.setAttribute("audit", buildAudit(username, true));
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (NamingException ne) {
			log.error("Error occured when changing the domain password: " + ne.getMessage());
			request.setAttribute("audit", buildAudit(username, false));
			// getExplanation returns the exception's detail message without the resolved name or
			// root cause, and getError parses an LDAP error code from that text.
			return new ResponseEntity<>(getError(ne.getExplanation()), HttpStatus.NOT_ACCEPTABLE);
		} catch (Exception e) {
			log.error("Error occured when changing the domain password: " + e.getMessage());
			request.setAttribute("audit", buildAudit(username, false));
			return new ResponseEntity<>(HttpStatus.NOT_ACCEPTABLE);
		} finally {
			if (ldapPasswordChanger != null) {
				ldapPasswordChanger.close();
			}
		}		
	}
	
	private AuditWrapper buildAudit(String username, boolean success) {
	    // Builds a complete audit wrapper with only the user name as its parameter; the new and
	    // current passwords are not included.
	    return AuditBuilder.getInstance()
	            .type(AuditTypes.AUDIT_LDAP_CHANGE_PASSWORD)
	            .params(ImmutableMap.of("username", username))
	            .success(success)
	            .build();
    }

	/**
	 * LDAP_52e gives {"incorrectCurrentPassword": true}. LDAP_53 gives "serverRestrictions" mapped
	 * to the localized text for that code's message key. Any other result gives a single true
	 * entry under an empty key.
	 */
	private ImmutableMap<String, Object> getError(String errorMessage) {
		LdapErrorCodes errorCode = LdapErrorCodes.extractCodeFromErrorMessage(errorMessage);
		if (errorCode == LdapErrorCodes.LDAP_52e) {
			return ImmutableMap.of("incorrectCurrentPassword", true);
		} else if (errorCode == LdapErrorCodes.LDAP_53) {
			return ImmutableMap.of("serverRestrictions", MessageHelper.getMessage(LdapErrorCodes.LDAP_53.getErrorMessage()));
		} else {
			return ImmutableMap.of("", true);
		}
	}
}
