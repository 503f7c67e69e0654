/*
 * Spring MVC controller under /form that handles form saves, activity acceptances, preview
 * acceptances and combo-box validations, and answers each with a JSON result object. Each handler
 * reads the locale from LocaleContextHolder and the user id from the session through FormUtils. It
 * then passes the whole request parameter map to FormService and copies the service's outcome into
 * a response object. The two acceptance handlers first run a password check for process
 * definitions that FormUtils marks as needing one, and stop with a failure result if the submitted
 * password does not authenticate. save sets the auditSuccess request attribute only on success,
 * while accept sets it from the acceptance outcome.
 */
package com.valdador.pwfl.form.web.controller;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AuthenticationInterceptor;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.LdapAuthenticator;
import com.talrarex.security.authentication.SharkAuthenticator;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.form.util.object.ComboBoxesValidation;
import com.valdador.pwfl.form.web.result.AcceptActivityResult;
import com.valdador.pwfl.form.web.result.ComboBoxesValidationResult;
import com.valdador.pwfl.form.web.result.SubmitResult;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Main controller for forms.
 */
@Controller
@RequestMapping(value = "/form")
public class FormController {

    public static final Logger log = Logger.getLogger(FormController.class);

    /**
     * One static Jackson mapper shared by all requests; here it is only used to parse the
     * confirmed-validators JSON into a set of strings.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private FormService formService;
    @Autowired
    private FormTranslator formTranslator;

    /**
     * Session attribute that holds the user's domain id: the literal plusworkflow selects the
     * built-in authenticator, and any other value is parsed as a numeric Domain id.
     */
    private static final String DOMAIN_ID_ATTR_NAME = "domain";

    /**
     * Separator between domain and login: for a non-default domain only the text after the first
     * occurrence is kept, so dom/user1 becomes user1.
     */
    private static final String USER_DOMAIN_SPLIT_SIGN = "/";

    /**
     * Passes every request parameter, including processId and activityId themselves, to
     * FormService.save and turns its boolean result into a translated message: true gives success
     * with the save key's text, false gives success=false with the error key's text.
     */
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    public SubmitResult save(HttpServletRequest request,
            @RequestParam(value = "processId") String processId, @RequestParam(value = "activityId") String activityId) {
        SubmitResult result = new SubmitResult();
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        boolean success = formService.save(processId, activityId, userId, request.getParameterMap(), locale);
        if (success) {
            result.setMessage(formTranslator.translateMessage(locale, "Formularz_zostal_zapisany"));
            result.setSuccess(true);
            // Variable added for audit
            request.setAttribute("auditSuccess", true);
        } else {
            result.setMessage(formTranslator.translateMessage(locale, "Wystapil_blad_podczas_zapisywania_formularza"));
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Parameter names prefixed with # carry control values, and they also reach FormService inside
     * the full parameter map next to the form fields. confirmedValidators arrives as a JSON array
     * such as ["v1","v2"] and becomes a set; when it is blank, the set is empty.
     */
    @RequestMapping(value = "/accept", method = RequestMethod.POST)
    @ResponseBody
    public AcceptActivityResult accept(HttpServletRequest request, @RequestParam(value = "processId") String processId,
            @RequestParam(value = "activityId") String activityId, @RequestParam(value = "actionName") String actionName,
            @RequestParam(value = "password", required = false) String password,
            @RequestParam(value = "#skipConfirmations", required = false) boolean skipConfirmations,
            @RequestParam(value = "#redirect", required = false) String redirect,
            @RequestParam(value = "#processDefId") String processDefId,
            @RequestParam(value = "#confirmedValidators", required = false) String confirmedValidatorsJson)
                    throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        // FormService.accept receives the password stored in the session, while the password from
        // the request is used only for the re-authentication check.
        String userPassword = FormUtils.getUserPasswordFromSession(request);
        
        // getSession(false) returns the existing session without creating a new one. The whole
        // check is skipped unless the process definition requires acceptance with a password.
        if (shouldBuildValidationExceptionResult(processDefId, userId, password, request.getSession(false))) {
            return buildValidationExceptionResult(buildAuthorizationFailedMessage(locale), true);
        }
        ActivityAcceptance activityAcceptance = new ActivityAcceptance();
        try {
            // The JSON is parsed inside the try, so malformed input ends up as an ordinary failed
            // acceptance rather than an exception thrown from the handler.
            Set<String> confirmedValidators = StringUtils.isBlank(confirmedValidatorsJson) ? Sets.<String>newHashSet()
                    : mapper.readValue(confirmedValidatorsJson, new TypeReference<Set<String>>() {
                    });

            formService.accept(activityAcceptance, processId, activityId, actionName, userId, userPassword,
                    request.getParameterMap(), skipConfirmations, locale, redirect, confirmedValidators);
        } catch (Exception e) {
            // Any exception, whether from parsing or from the service, sets both the audit flag
            // and success to false. No message is added, so the response carries only the messages
            // the acceptance already held.
            activityAcceptance.setAuditSuccess(false);
            activityAcceptance.setSuccess(false);
            log.error(e.getMessage(), e);
        }
        AcceptActivityResult result = finalizeActivityAcceptance(activityAcceptance);
        // Set after finalizing, from the acceptance's audit flag, whatever the outcome.
        request.setAttribute("auditSuccess", activityAcceptance.getAuditSuccess());
        return result;
    }

    /**
     * Preview variant: instead of a live process it gets the serialized context map, the #xpdl
     * text and the process and activity definition ids, and forwards them to
     * FormService.acceptPreview.
     */
    @RequestMapping(value = "/acceptPreview", method = RequestMethod.POST)
    @ResponseBody
    public AcceptActivityResult acceptPreview(HttpServletRequest request,
            @RequestParam(value = "processId") String processId, @RequestParam(value = "activityId", required = true) String activityId,
            @RequestParam(value = "actionName", required = true) String actionName,
            @RequestParam(value = "password", required = false) String password,
            @RequestParam(value = "#skipConfirmations", required = false) boolean skipConfirmations,
            @RequestParam(value = "#contextMap") String contextMap, @RequestParam(value = "#xpdl") String xpdl,
            @RequestParam(value = "#processDefId") String processDefId,
            @RequestParam(value = "#activityDefId") String activityDefId,
            @RequestParam(value = "#confirmedValidators", required = false) String confirmedValidatorsJson)
            throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        String userPassword = FormUtils.getUserPasswordFromSession(request);

        if (shouldBuildValidationExceptionResult(processDefId, userId, password, request.getSession(false))) {
            return buildValidationExceptionResult(buildAuthorizationFailedMessage(locale), true);
        }
        // Unlike accept, the JSON here is parsed before the try, so invalid JSON propagates out of
        // the handler instead of producing a failure result.
        Set<String> confirmedValidators = StringUtils.isBlank(confirmedValidatorsJson) ? Sets.<String>newHashSet()
                : mapper.readValue(confirmedValidatorsJson, new TypeReference<Set<String>>() {
        });

        ActivityAcceptance activityAcceptance = new ActivityAcceptance();
        try {
            formService.acceptPreview(activityAcceptance, contextMap, xpdl, processDefId, activityDefId, actionName, userId,
                    userPassword, request.getParameterMap(), skipConfirmations, locale, confirmedValidators);
        } catch (Exception ex) {
            activityAcceptance.setAuditSuccess(false);
            activityAcceptance.setSuccess(false);
            // Unlike accept, a failure here also adds the translated generic acceptance-error
            // message to whatever the service already recorded.
            activityAcceptance
                    .addMessage(formTranslator.translateMessage(locale, "Wystapil_blad_podczas_akceptacji_zadania"));
            log.error(ex.getMessage(), ex);
        }
        AcceptActivityResult result = finalizeActivityAcceptance(activityAcceptance);
        return result;
    }

    private boolean shouldBuildValidationExceptionResult(String processDefId, String userId, String password, HttpSession session) {
        // The && short-circuits, so authentication runs, and a domain lookup happens, only for
        // definitions that require a password.
        return FormUtils.shouldAcceptTaskWithPassword(processDefId) && isUserUnauthorized(userId, password, session);
    }

    /**
     * Both callers pass resetPassword as true; the messages list holds the single given message.
     */
    private AcceptActivityResult buildValidationExceptionResult(String message, boolean resetPassword) {
        AcceptActivityResult result = new AcceptActivityResult();
        result.setSuccess(false);
        result.setResetPassword(resetPassword);
        result.setMessages(buildValidationExceptionMessages(message));
        return result;
    }

    private List<String> buildValidationExceptionMessages(String message) {
        List<String> messages = new ArrayList<String>();
        messages.add(message);
        return messages;
    }

    /**
     * A missing domain attribute becomes the empty string, which is not plusworkflow and therefore
     * takes the domain-authenticator path.
     */
    private boolean isUserUnauthorized(String login, String password, HttpSession session) {
        Authenticator authenticator = null;
        String domainId = StringUtils.defaultString((String) session.getAttribute(DOMAIN_ID_ATTR_NAME));
        // compareTo returning 0 means an exact, case-sensitive match.
        if (domainId.compareTo("plusworkflow") == 0) {
            authenticator = buildDefaultDomainAuthenticator(login, password, session);
        } else {
            authenticator = buildDomainAuthenticator(domainId, login, password, session);
        }
        // Negated, so true means the credentials were rejected.
        return !authenticator.authenticate();
    }

    private Authenticator buildDefaultDomainAuthenticator(String login, String password, HttpSession session) {
        // In the built-in domain the full login is used unchanged, with the PLUSWORKFLOW login
        // type.
        WorkflowPrincipal principal = new WorkflowPrincipal(login, password);
        return new SharkAuthenticator(principal, session, AuthenticationInterceptor.LoginType.PLUSWORKFLOW);
    }

    /**
     * Other domains are looked up by numeric id through a DomainService fetched from the static
     * Spring context. The principal carries the login stripped of its domain prefix, the domain id
     * and the domain name for LdapAuthenticator.
     */
    private Authenticator buildDomainAuthenticator(String domainId, String login, String password, HttpSession session) {
        DomainService domainService = SpringContext.getBean(DomainService.class);
        Domain domain = domainService.getDomain(new Long(domainId));
        String loginWithoutDomain = getLoginWithoutDomain(login);
        WorkflowPrincipal principal = new WorkflowPrincipal(loginWithoutDomain, password, domainId, domain.getDomainName());
        return new LdapAuthenticator(principal, session);
    }

    private String getLoginWithoutDomain(String login) {
        // The limit of 2 splits only at the first slash: a/b/c gives [a, b/c], and b/c is
        // returned. A login without a slash yields one element and comes back unchanged.
        String[] splittedLogin = login.split(USER_DOMAIN_SPLIT_SIGN, 2);
        if (splittedLogin.length == 2) {
            return splittedLogin[1];
        }
        return login;
    }

    private String buildAuthorizationFailedMessage(Locale locale) {
        // A period is appended to the translated text.
        return formTranslator.translateMessage(locale, "Autoryzacja_zakonczona_niepomyslnie") + ".";
    }

    /**
     * Copies only the fields that fit the outcome: confirmations and the forward URL on success,
     * and errors, messages, callback validators and error cells on failure.
     */
    private AcceptActivityResult finalizeActivityAcceptance(ActivityAcceptance activityAcceptance) {
        AcceptActivityResult result = new AcceptActivityResult();
        if (activityAcceptance.isSuccess()) {
            result.setConfirmations(activityAcceptance.getConfirmations());
            result.setForwardUrl(activityAcceptance.getForwardUrl());
            result.setSuccess(true);
        } else {
            result.setSuccess(false);
            result.setErrors(activityAcceptance.getErrors());
            result.setMessages(activityAcceptance.getMessages());
            result.setCallbackValidators(activityAcceptance.getCallbackValidators());
            result.setErrorCells(activityAcceptance.getErrorCells());
        }
        return result;
    }

    /**
     * Runs the combo-box check through FormService with the full parameter map, and checkForm is
     * passed through to it.
     */
    @RequestMapping(value = "/validateComboBoxes", method = RequestMethod.POST)
    @ResponseBody
    public ComboBoxesValidationResult validateComboBoxes(HttpServletRequest request,
            @RequestParam(value = "processId", required = true) String processId,
            @RequestParam(value = "activityId", required = true) String activityId,
            @RequestParam(value = "checkForm", required = false) boolean checkForm) {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        ComboBoxesValidation comboBoxesValidation = formService.validateComboBoxes(processId, activityId, userId,
                request.getParameterMap(), checkForm, locale);
        return finalizeComboBoxesValidation(comboBoxesValidation);
    }

    private ComboBoxesValidationResult finalizeComboBoxesValidation(ComboBoxesValidation comboBoxesValidation) {
        ComboBoxesValidationResult result = new ComboBoxesValidationResult();
        // On success only the flag is set; errors, messages and error cells are copied only for a
        // failed validation.
        if (comboBoxesValidation.isSuccess()) {
            result.setSuccess(true);
        } else {
            result.setSuccess(false);
            result.setErrors(comboBoxesValidation.getErrors());
            result.setMessages(comboBoxesValidation.getMessages());
            result.setErrorCells(comboBoxesValidation.getErrorCells());
        }
        return result;
    }
}
