/*
 * Handles login requests, with GET passed to POST, and writes a JSON-like answer with success,
 * license and msg fields. The checks run in a fixed order, and each failure writes its own
 * message. First the customer must exist in the configuration and its XPDL packages must not be
 * out of sync. Only then is the tenant bound to the thread. Next the license must validate unless
 * the username is "admin", and another session must be allowed. Last, the user must authenticate
 * and be active in the user service. Any exception produces a generic error message instead.
 */
package com.talrarex.servlet.authorization;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.i18n.I18N;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AuthenticationInterceptor;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.LdapAuthenticator;
import com.talrarex.security.authentication.SharkAuthenticator;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.exceptions.NextSessionNotAllowedException;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.synchronization.xpdl.XpdlSynchronizationManager;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 *
 * Servlet autoryzujący użytkowników do systemu
 *
 *
 */
public class UserAuthorizationServlet
	extends HttpServlet {

	/**
	 * Obiekt logujący informacje i błędy
	 */
    private static final Logger log = Logger.getLogger(UserAuthorizationServlet.class);

    /**
     * Obsługa żądania pobrania
     * Przekierowanie obsługi żądania do metody doPost
     */
    @Override
    public void doGet( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
        doPost( req, resp );
    }

    /**
     * Obsługa żądania wysłania
     *
     * (Serwer sprawdza licencję, uwierzytelnia użytkownika
     * i sprawdza czy dla podanego loginu istnieje
     * użytkownik aktywny w silniku)
     */
    @Override
    public void doPost( HttpServletRequest request, HttpServletResponse response )
            throws ServletException, IOException {
        // getSession() creates a session when none exists; that session is handed to the
        // authenticator chosen below.
        HttpSession session = request.getSession();
        I18N oMessage = new I18N( request );

        try {
            // The content type and encoding are set before any branch writes through getWriter.
            response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");

            String username = request.getParameter( "username" );
            String password = request.getParameter( "password" );
            String sDomain = request.getParameter( "domainId" );
            String customer = request.getParameter("customer");
            
            // An unknown customer skips every other check and falls to the final else, which
            // answers with the generic authorization failure and license:true.
            if (Configuration.getInstance().isClientExist(customer)) {
            	XpdlSynchronizationManager synchronizationManager = SpringContext.getBean(XpdlSynchronizationManager.class);
            	if(!synchronizationManager.isClientOutOfSync(customer)) {
            		// The tenant is bound only after both customer checks pass, so the license,
            		// domain and user lookups below run in that customer's context.
            		TenancyContext.setTenant(customer);
		            Authenticator authenticator = null;
		            WorkflowPrincipal principal = null;
		            
		            String validationMsg = LicenseVerificator.validateOnLogin();
		            // StringUtils.isEmpty is true for both null and "", so either value from
		            // validateOnLogin counts as a valid license.
		            boolean validation = StringUtils.isEmpty(validationMsg);
		            
		            // The condition amounts to validation || username is "admin". For example, a
		            // non-empty validationMsg with username "admin" still proceeds, while any
		            // other user gets the license-problem answer.
		            if (validation || (!validation && username.equals("admin"))) {
		            	if (LicenseVerificator.isNextSessionAllowed()) {	            
				            // userId is the name checked by isActive. For the "plusworkflow"
				            // domain it stays the bare username; otherwise it becomes the domain
				            // name, a slash and the username, e.g. "corp" and "jan" give
				            // "corp/jan".
				            String userId = username;
				            // Only the literal domainId "plusworkflow" selects Shark
				            // authentication; any other value is looked up as a domain and
				            // authenticated through LDAP.
				            if ("plusworkflow".equals(sDomain)) {
				            	principal = new WorkflowPrincipal( username, password );
				                authenticator = new SharkAuthenticator(
				                		principal, session, AuthenticationInterceptor.LoginType.PLUSWORKFLOW);
				            } else {
				                DBManagement dbManagement = new DBManagement();
				                DomainTable domainTable = dbManagement.getDomain( sDomain );
				                principal = new WorkflowPrincipal(
				                        username, password,
				                        domainTable.getId().toString(),
				                        domainTable.getDomainName());             
				                authenticator = new LdapAuthenticator(
				                        principal, session );
				                userId = domainTable.getDomainName() + "/" + userId;
				            }
				
				            UserService userService = ServiceFactory.getUserService();
				            
				            log.debug("userId: " + userId);
				            // && short-circuits, so isActive is queried only after authenticate()
				            // returns true.
				            if ( authenticator.authenticate() && userService.isActive(userId)) {
				            	// An admin let in despite a failed license check gets success:true
				            	// together with license:false and the validation message.
				            	if (!validation && username.equals("admin")) {
				            		 response.getWriter().write("{success:true, license:false, msg: \"" + validationMsg + "\" }");
				            	} else {
				            		 response.getWriter().write("{success:true}");
				            	}
				            	log.info("Uwierzytelnienie użytkownika: " + username + " w domenie: " + sDomain + " powiodło się.");
				            	// The auditSuccess attribute is set only on this successful path.
				            	request.setAttribute("auditSuccess", true);
				            } else {            
				                String msg = oMessage.getString("Autoryzacja_zakonczona_niepomyslnie") + ".";
				                // A wrong password and an inactive account both produce this same
				                // message.
				                response.getWriter().write("{success:false, license:true, msg: \"" + msg + "\" }");
				                log.warn("Uwierzytelnienie użytkownika: " + username + " w domenie: " + sDomain + " nie powiodło się.");
				            }
		            } else {
		        		// The exception is created only to obtain its translated message; it is
		        		// never thrown.
		        		NextSessionNotAllowedException e = new NextSessionNotAllowedException();
		        		response.getWriter().write("{success:false, license:false, msg: \"" + e.getMessageTranslated() + "\" }");
		        		log.warn("Limit zalogowanych użytkowników wykorzystany.");
		        	} 
		            } else {
	            	String msg = MessageHelper.getMessage("Wystapil_problem_z_licencja_systemu")+ ". " + MessageHelper.getMessage("Skontaktuj_sie_z_administratorem_systemu") + ".";
	            	response.getWriter().write("{success:false, license:false, msg: \"" + msg + "\" }");
	            	log.warn(validationMsg);
	            }
            } else {
            	String msg = "Nie można się zalogować, gdyż klient ma rozsynchronizowane pakiety. Skontaktuj się z administratorem.";
            	response.getWriter().write("{success:false, license:false, msg: \"" + msg + "\" }");
            	log.warn("Klient '" + customer + "' nie ma zsynchronizowanych pakietów. Logowanie zablokowane.");
            } 
        } else {
        	String msg = oMessage.getString("Autoryzacja_zakonczona_niepomyslnie") + ".";
            response.getWriter().write("{success:false, license:true, msg: \"" + msg + "\" }");
            log.warn("Nastąpiła próba zalogowania na nieistniejącego klienta.");
        }
            
        } catch ( Exception e ) {
            // Every exception in the chain ends here, including failures from the domain lookup or
            // the authenticators.
            log.error( e.getMessage(), e );
            response.getWriter().write(
                    "{success:false,msg:\"" + oMessage.getString("Nieznany_blad") + "\" }");
        }
    }

    /**
     * Returns the username unchanged for "plusworkflow"; otherwise it prefixes the domain id given
     * by the caller, e.g. "3" and "jan" give "3/jan".
     */
    private String buildUserId( String username, String sDomain ) {
        if ( "plusworkflow".equals( sDomain ) ) {
            return username;
        } else {
            return sDomain + "/" + username;
        }
    }
}
