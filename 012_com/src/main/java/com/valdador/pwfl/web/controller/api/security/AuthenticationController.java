/*
 * A Spring controller under "/authentication" that logs users out, lists login domains, logs in
 * against a tenant chosen by clientId, reports the default client, switches a logged-in session to
 * another client, and lists the clients whose tenants accept given credentials. Tenant selection
 * goes through TenancyContext, which login and changeLoggedClient set before authenticating.
 * changeLoggedClient and getClients reuse credentials kept in session attributes. getClients
 * visits each tenant through TenantAction and keeps those where authenticate finds an active user
 * with the given name and digested password.
 */
package com.valdador.pwfl.web.controller.api.security;

import com.google.common.collect.Lists;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AuthenticationInterceptor;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.SharkAuthenticator;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.web.dto.authentication.DomainDto;
import com.valdador.pwfl.web.exception.TranslatedException;
import com.valdador.pwfl.web.security.UserAuthorization;
import com.valdador.pwfl.web.security.exception.UserAuthorizationException;
import com.valdador.pwfl.web.support.UserLocaleResolver;
import com.valdador.pwfl.web.util.JsonMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.utilities.MiscUtilities;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/authentication")
public class AuthenticationController {
    private static Logger log = Logger.getLogger(AuthenticationController.class);

    @Autowired
    private DomainService domainService;
    @Autowired
    private UserAuthorization userAuthorization;
    @Autowired
    private UserFinder userFinder;
    @Autowired
    private UserLocaleResolver resolver;

    @RequestMapping("logout")
    @ResponseBody
    public JsonMessage logout(HttpServletRequest request) {
        // getSession(false) does not create a session, so a request without one invalidates
        // nothing; an empty JsonMessage is returned either way.
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.invalidate();
        }
        return new JsonMessage();
    }

    @RequestMapping(value = "domains", method = RequestMethod.GET)
    @ResponseBody
    public List<DomainDto> getDomainList() {
        List<Domain> domains = domainService.getDomainList();
        // A fixed default entry always comes first, followed by one DTO per domain in service
        // order; with no domains the list holds only that entry.
        DomainDto defaultDomain = new DomainDto("PlusWorkflow");
        List<DomainDto> domainsDto = new ArrayList<>();
        domainsDto.add(defaultDomain);
        for (Domain domain : domains) {
            domainsDto.add(new DomainDto(domain));
        }

        return domainsDto;
    }

    /**
     * The tenant is set from clientId before authorizeUser, so authorization runs against that
     * tenant. On success the body is the user id. Both handled exceptions set 403 and return the
     * message as the body; any other exception propagates.
     */
    @RequestMapping(value = "login", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String login(@RequestParam String userName,
            @RequestParam String password,
            @RequestParam String clientId,
            @RequestParam(required = false) Long domainId,
            @RequestParam(required = false) String language,
            HttpServletRequest request, HttpServletResponse response) {

        try {
            TenancyContext.setTenant(clientId);
            final String userId = userAuthorization.authorizeUser(userName, password, domainId, request.getSession(), true);
            // The locale is applied only after authorization succeeds.
            setLocale(request, language);
            return userId;
        } catch (TranslatedException e) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            final String msg = e.getMessageTranslated();
            log.warn(msg);
            return msg;
            
        } catch (UserAuthorizationException e) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            final String msg = e.getLocalizedMessage();
            log.warn(msg);
            return msg;
        }
    }

    /**
     * A null or blank language leaves the locale unchanged; otherwise "de", for example, becomes
     * new Locale("de"), passed with a null response.
     */
    private void setLocale(HttpServletRequest request, String language) {
        if (StringUtils.isBlank(language)) {
            return;
        }
        resolver.setLocale(request, null, new Locale(language));
    }

    @RequestMapping(value = "defaultClient", method = RequestMethod.GET)
    @ResponseBody
    public String getDefaultClient() {
        return Configuration.getInstance().getDefaultDatabase();
    }

    @RequestMapping(value = "changeClient", method = RequestMethod.POST)
    @ResponseBody
    public void changeLoggedClient(@RequestParam String clientId, HttpSession session) {
        // The former tenant is kept so that failed authentication can restore it; on success the
        // new tenant stays set. Credentials come from "originalusername" and "password".
        final Tenant formerTenant = TenancyContext.getTenant();
        TenancyContext.setTenant(clientId);
        String userName = (String) session.getAttribute("originalusername");
        String password = (String) session.getAttribute("password");

        WorkflowPrincipal principal = new WorkflowPrincipal(userName, password);
        Authenticator authenticator = new SharkAuthenticator(principal, session,
                AuthenticationInterceptor.LoginType.PLUSWORKFLOW);

        if (!authenticator.authenticate()) {
            TenancyContext.setTenant(formerTenant);
        }
    }

    @RequestMapping(value = "clients", method = RequestMethod.GET)
    @ResponseBody
    public List<ClientDto> getClients(
            @RequestParam(required = false) String userName,
            @RequestParam(required = false) String password,
            HttpSession session) {
        // The fallback to session credentials happens only when both parameters are null; if only
        // one is given, the other stays null.
        if (userName == null && password == null) {
            userName = (String) session.getAttribute("username");
            password = (String) session.getAttribute("password");
        }

        final WorkflowPrincipal principal = new WorkflowPrincipal(userName, password);
        final List<ClientDto> clients = Lists.newArrayList();
        final Configuration config = Configuration.getInstance();
        final AuthenticationInterceptor interceptor = AuthenticationInterceptor.getInterceptor();
        // collect every client whose tenant accepts the given credentials
        TenantAction.get().everyTenant(new Runnable() {
            @Override
            public void run() {
                if (authenticate(principal, interceptor)) {
                    // The callback reads the tenant currently being visited to look up its Client;
                    // a tenant is added only when authenticate returns true.
                    Client client = config.getClient(TenancyContext.getTenant().getIdentifier());
                    clients.add(new ClientDto(client.getId(), client.getName()));
                }
            }
        });
        return clients;
    }

    /**
     * Runs beforeSystemLogin, then queries for a user matching name, password digest and
     * active=true. A null result or any exception (logged) gives false.
     */
    private boolean authenticate(WorkflowPrincipal principal, AuthenticationInterceptor interceptor) {
        try {
            interceptor.beforeSystemLogin(principal, AuthenticationInterceptor.LoginType.PLUSWORKFLOW);
            DetachedCriteria dc = DetachedCriteria.forClass(User.class);
            dc.add(Restrictions.eq("userName", principal.getUsername()));
            // The password is compared in digested form via MiscUtilities.passwordDigest, so the
            // query matches stored digests rather than plain text.
            dc.add(Restrictions.eq("password", MiscUtilities.passwordDigest(principal.getPassword())));
            dc.add(Restrictions.eq("active", true));
            final User user = (User) userFinder.findOne(dc);

            if (user == null) {
                return false;
            }
        } catch (Exception e) {
            log.error("Wstępne uwierzytelnienie użytkownika spowodowało błąd.", e);
            return false;
        }
        return true;
    }

    /**
     * Holds the id and name pair that getClients serialises for each accepted tenant's Client.
     */
    class ClientDto {

        String id;
        String name;

        public ClientDto(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
