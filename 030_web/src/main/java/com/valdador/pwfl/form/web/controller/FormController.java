/*
 * Handles saving, accepting and validating a form activity over HTTP. Save and accept first check
 * that processId and activityId arrived, and acceptPreview checks the definition ids; otherwise
 * they return a translated missing-parameters failure. For process definitions that require it,
 * accept and acceptPreview re-authenticate the user with the posted password before calling
 * FormService. FormService fills an ActivityAcceptance, which finalizeActivityAcceptance turns
 * into the AcceptActivityResult sent back, with confirmations on success and error details on
 * failure. Save and accept also put auditSuccess and, outside simulation, an audit record on the
 * request; acceptPreview sets neither.
 */
package com.valdador.pwfl.form.web.controller;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AbstractAuthenticator;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.AuthenticatorFactory;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.form.util.object.ComboBoxesValidation;
import com.valdador.pwfl.form.validator.MaxLengthValidator;
import com.valdador.pwfl.form.web.result.AcceptActivityResult;
import com.valdador.pwfl.form.web.result.ComboBoxesValidationResult;
import com.valdador.pwfl.form.web.result.SubmitResult;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.sequential.SequentialMode;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/form")
@Slf4j
public class FormController {

    /**
     * Shared by all requests and used only to read #confirmedValidators JSON arrays into a
     * Set<String>. Jackson's ObjectMapper may be used concurrently once configured.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private FormService formService;

    @Autowired
    private FormTranslator formTranslator;

    /**
     * Session attribute holding the user's domain id; when absent it is read as an empty string.
     */
    private static final String DOMAIN_ID_ATTR_NAME = "domain";
    /**
     * Separator between a domain prefix and the login; only its first occurrence splits.
     */
    private static final String USER_DOMAIN_SPLIT_SIGN = "/";
    /**
     * Session domain value for which the login and password are authenticated as given, with no
     * domain lookup.
     */
    private static final String PLUSWORKFLOW_DOMAIN = "plusworkflow";

    /**
     * Stores the posted form values for the activity through FormService and returns a translated
     * success or error message.
     */
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    public SubmitResult save(HttpServletRequest request,
        @RequestParam(value = "processId", required = false) String processId,
        @RequestParam(value = "activityId", required = false) String activityId) {
        // Both ids are optional at binding so that their absence can be reported by name. Both
        // missing gives "processId activityId"; only activityId missing gives " activityId",
        // keeping the leading space.
        if (processId == null || activityId == null) {
            String missingParams = processId == null ? "processId" : "";
            missingParams += activityId == null ? " activityId" : "";
            return createServerParamsToLowErrorResult(missingParams);
        }
        SubmitResult result = new SubmitResult();
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        // The whole request parameter map goes to the service, so it sees every posted field,
        // including processId and activityId themselves.
        boolean success = formService.save(processId, activityId, userId, request.getParameterMap(), locale);

        if (success) {
            result.setMessage(formTranslator.translateMessage(locale, "Formularz_zostal_zapisany"));
            result.setSuccess(true);
            request.setAttribute("auditSuccess", true);
        } else {
            result.setMessage(formTranslator.translateMessage(locale, "Wystapil_blad_podczas_zapisywania_formularza"));
            result.setSuccess(false);
        }
        // The audit record carries only the two ids. During a simulation no audit attribute is
        // set, while auditSuccess above is set on success regardless.
        Map<String, Object> params = new HashMap<>();
        params.put("processId", processId);
        params.put("activityId", activityId);

        if (!SimulationUtils.isInSimulation()) {
            request.setAttribute("audit", AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_SAVE_ACTIVITY)
                .success(success)
                .params(params)
                .build());
        }

        return result;
    }

    /**
     * Runs the acceptance of an activity through FormService. Parameters named with a leading #
     * are bound here and are also present in the parameter map passed on. A missing
     * #skipConfirmations binds as false, and #sequentialMode defaults to "default", which is
     * upper-cased before SequentialMode.valueOf.
     */
    @RequestMapping(value = "/accept", method = RequestMethod.POST)
    @ResponseBody
    public AcceptActivityResult accept(HttpServletRequest request, HttpSession session,
        @RequestParam(value = "processId", required = false) String processId,
        @RequestParam(value = "activityId", required = false) String activityId,
        @RequestParam(value = "actionName", required = false) String actionName,
        @RequestParam(value = "#viewId", required = false) Long viewId,
        @RequestParam(value = "#sequentialMode", required = false, defaultValue = "default") String sequentialMode,
        @RequestParam(value = "password", required = false) String password,
        @RequestParam(value = "#skipConfirmations", required = false) boolean skipConfirmations,
        @RequestParam(value = "#redirect", required = false) String redirect,
        @RequestParam(value = "#processDefId", required = false) String processDefId,
        @RequestParam(value = "#confirmedValidators", required = false) String confirmedValidatorsJson,
        @RequestParam(value = "#source", required = false) String source) {
        if (processId == null || activityId == null) {
            String missingParams = processId == null ? "processId" : "";
            missingParams += activityId == null ? " activityId" : "";
            return createServerParamsToLowErrorResult(missingParams);
        }

        // Any redirect target containing ShowCalendar.do is replaced by ShowWorkListAction.do
        // before it reaches the service.
        if (redirect != null && redirect.contains("ShowCalendar.do")) {
            redirect = "ShowWorkListAction.do";
        }
		
        String userId = FormUtils.getUserIdFromSession(request);
        Locale locale = LocaleContextHolder.getLocale();
        // The password re-check runs before any service call. A failed check returns at once with
        // resetPassword set and no audit attributes.
        if (shouldBuildValidationExceptionResult(processDefId, userId, password, request.getSession(false))) {
            return buildValidationExceptionResult(buildAuthorizationFailedMessage(locale), true);
        }
        AuditTypes auditType = null;
        ActivityAcceptance activityAcceptance = new ActivityAcceptance();
        try {
            // Parsed inside the try, so a malformed JSON array fails the acceptance instead of
            // escaping. Blank input gives an empty set, and ["v1","v2"] gives {v1, v2}.
            Set<String> confirmedValidators = StringUtils.isBlank(confirmedValidatorsJson) ? Sets.newHashSet()
                : mapper.readValue(confirmedValidatorsJson, new TypeReference<Set<String>>() {
                });
            // An unknown #sequentialMode, e.g. "fast", makes valueOf throw, which the catch below
            // also turns into a failed acceptance.
            formService.accept(activityAcceptance, processId, activityId, actionName, userId, "",
                request.getParameterMap(),
                skipConfirmations, locale, redirect, confirmedValidators, session.getId(),
                SequentialMode.valueOf(sequentialMode.toUpperCase()), viewId, source, null);
        } catch (Exception e) {
            // Any exception forces the audit type to acceptance, so the audit records a failed
            // acceptance rather than a validation. No message is added here, so the client gets
            // only the messages the acceptance already held.
            activityAcceptance.setAuditSuccess(false);
            activityAcceptance.setSuccess(false);
            auditType = AuditTypes.AUDIT_ACCEPT_ACTIVITY;
            log.error(e.getMessage(), e);
        }

        AcceptActivityResult result = finalizeActivityAcceptance(activityAcceptance);
        // Taken from the acceptance object, so on the normal path the service decides it.
        request.setAttribute("auditSuccess", activityAcceptance.getAuditSuccess());

        Map<String, Object> params = new HashMap<>();
        params.put("processId", processId);
        params.put("activityId", activityId);
        params.put("actionName", actionName);
        // Only a successful result with no pending confirmations counts as an acceptance. Success
        // with at least one confirmation, or any failure, is audited as validation.
        if (auditType == null) {
            auditType = CollectionUtils.isEmpty(result.getConfirmations()) && result.isSuccess()
                ? AuditTypes.AUDIT_ACCEPT_ACTIVITY
                : AuditTypes.AUDIT_VALIDATE_ACTIVITY;
        }
        // Validation audits are always recorded as unsuccessful; acceptance audits mirror the
        // result.
        boolean success =
            auditType == AuditTypes.AUDIT_ACCEPT_ACTIVITY
                ? result.isSuccess()
                : false;
        if (auditType == AuditTypes.AUDIT_VALIDATE_ACTIVITY) {
            // Failed validator ids are joined with semicolons, e.g. a and b become "a;b".
            params.put("validatorIds", String.join(";", activityAcceptance.getFailedValidatorIds()));
        }
        if (!SimulationUtils.isInSimulation()) {
            request.setAttribute("audit", AuditBuilder.getInstance()
                .type(auditType)
                .success(success)
                .params(params)
                .build());
        }
        return result;
    }

    /**
     * Runs an acceptance against process and activity definition ids, passing the contextMap and
     * xpdl strings to FormService.acceptPreview. It returns the finalized result without any audit
     * attributes.
     */
    @RequestMapping(value = "/acceptPreview", method = RequestMethod.POST)
    @ResponseBody
    public AcceptActivityResult acceptPreview(HttpServletRequest request,
        @RequestParam(value = "processId", required = false) String processId,
        @RequestParam(value = "activityId", required = false) String activityId,
        @RequestParam(value = "actionName", required = false) String actionName,
        @RequestParam(value = "password", required = false) String password,
        @RequestParam(value = "#skipConfirmations", required = false) boolean skipConfirmations,
        @RequestParam(value = "#contextMap", required = false) String contextMap,
        @RequestParam(value = "#xpdl", required = false) String xpdl,
        @RequestParam(value = "#processDefId", required = false) String processDefId,
        @RequestParam(value = "#activityDefId", required = false) String activityDefId,
        @RequestParam(value = "#confirmedValidators", required = false) String confirmedValidatorsJson)
        throws Exception {
        if (processDefId == null || activityDefId == null) {
            String missingParams = processDefId == null ? "processDefId" : "";
            missingParams += activityDefId == null ? " activityDefId" : "";
            return createServerParamsToLowErrorResult(missingParams);
        }
        String userId = FormUtils.getUserIdFromSession(request);
        Locale locale = LocaleContextHolder.getLocale();
        if (shouldBuildValidationExceptionResult(processDefId, userId, password, request.getSession(false))) {
            return buildValidationExceptionResult(buildAuthorizationFailedMessage(locale), true);
        }
        ActivityAcceptance activityAcceptance = new ActivityAcceptance();
        // Unlike in accept, this parse is outside the try, so malformed JSON propagates out of the
        // method through its throws Exception clause.
        Set<String> confirmedValidators = StringUtils.isBlank(confirmedValidatorsJson) ? Sets.newHashSet()
            : mapper.readValue(confirmedValidatorsJson, new TypeReference<Set<String>>() {
            });
        try {
            formService.acceptPreview(activityAcceptance, contextMap, xpdl, processDefId, activityDefId, actionName,
                userId, "",
                request.getParameterMap(), skipConfirmations, locale, confirmedValidators);
        } catch (Exception ex) {
            // A thrown exception adds one translated generic error message to whatever messages
            // the acceptance already holds.
            activityAcceptance.setAuditSuccess(false);
            activityAcceptance.setSuccess(false);
            activityAcceptance.addMessage(
                formTranslator.translateMessage(locale, "Wystapil_blad_podczas_akceptacji_zadania"));
            log.error(ex.getMessage(), ex);
        }

        return finalizeActivityAcceptance(activityAcceptance);
    }

    /**
     * The && short-circuits, so authentication is attempted only for definitions that FormUtils
     * says must be accepted with a password.
     */
    private boolean shouldBuildValidationExceptionResult(String processDefId, String userId, String password,
        HttpSession session) {
        return FormUtils.shouldAcceptTaskWithPassword(processDefId) && isUserUnauthorized(userId, password, session);
    }

    /**
     * Builds a failed result with exactly one message and the given resetPassword flag; both
     * callers pass true.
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
     * Returns true when authentication fails. With the PLUSWORKFLOW_DOMAIN session domain, the
     * login and password are used as given; any other value is treated as a numeric domain id. A
     * successful authentication is registered in the session, so this check also changes session
     * state.
     */
    private boolean isUserUnauthorized(String login, String password, HttpSession session) {
        String domainId = StringUtils.defaultString((String) session.getAttribute(DOMAIN_ID_ATTR_NAME));
        WorkflowPrincipal principal;
        if (domainId.compareTo(PLUSWORKFLOW_DOMAIN) == 0) {
            principal = buildDefaultDomainPrincipal(login, password);
        } else {
            principal = buildDomainPrincipal(domainId, login, password);
        }

        Authenticator authenticator = AuthenticatorFactory.getAuthenticator(principal, session);
        AbstractAuthenticator.InternalAuthenticationResult authenticationResult = authenticator.authenticate();
        if (authenticationResult.authenticated()) {
            authenticationResult.registrateInSession();
            return false;
        } else {
            return true;
        }
    }

    private WorkflowPrincipal buildDefaultDomainPrincipal(String login, String password) {
        return new WorkflowPrincipal(login, password);
    }

    /**
     * Fetches DomainService from the Spring context and parses domainId as a Long. It builds the
     * principal from the login without its domain prefix plus the domain's id and name.
     */
    private WorkflowPrincipal buildDomainPrincipal(String domainId, String login, String password) {
        DomainService domainService = SpringContext.getBean(DomainService.class);
        Domain domain = domainService.getDomain(new Long(domainId));
        String loginWithoutDomain = getLoginWithoutDomain(login);
        return new WorkflowPrincipal(loginWithoutDomain, password, domainId, domain.getDomainName());
    }

    /**
     * Strips everything up to the first separator: corp/user1 gives user1, and a/b/c gives b/c
     * because the split limit is two. A login without a separator is returned unchanged.
     */
    private String getLoginWithoutDomain(String login) {

        String result = login;
        String[] splittedLogin = login.split(USER_DOMAIN_SPLIT_SIGN, 2);
        if (splittedLogin.length == 2) {
            result = splittedLogin[1];
        }

        return result;
    }

    /**
     * The trailing period is appended after translation, outside the translated text.
     */
    private String buildAuthorizationFailedMessage(Locale locale) {
        return formTranslator.translateMessage(locale, "Autoryzacja_zakonczona_niepomyslnie") + ".";
    }

    /**
     * Copies only the side relevant to the outcome. On success it copies confirmations and the
     * forward URL; on failure it copies errors, messages, callback validators and error cells.
     * Messages of a successful acceptance are therefore not sent.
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
     * Builds a failed result with a single message: the translated missing-parameters text, a
     * colon, the names from the caller, ". " and a second translated text. The missing names are
     * also logged at error level.
     */
    private AcceptActivityResult createServerParamsToLowErrorResult(String missingParams) {
        Locale locale = LocaleContextHolder.getLocale();
        ActivityAcceptance activityAcceptance = new ActivityAcceptance();
        activityAcceptance.setSuccess(false);

        String msg = formTranslator.translateMessage(locale, "Brak_parametrow") + ":" + missingParams + ". " +
            formTranslator.translateMessage(locale, "Parametry_serwera_zbyt_niskie");
        activityAcceptance.setMessages(Arrays.asList(msg));

        log.error("Brak parametrów: " + missingParams + ". " + "Prawdopodobnie parametry serwera maxPostSize i maxHttpHeader mają zbyt niskie wartości");
        return finalizeActivityAcceptance(activityAcceptance);
    }

    /**
     * Checks the combo box values among the posted parameters for the activity; checkForm binds as
     * false when not sent.
     */
    @RequestMapping(value = "/validateComboBoxes", method = RequestMethod.POST)
    @ResponseBody
    public ComboBoxesValidationResult validateComboBoxes(HttpServletRequest request,
        @RequestParam("processId") String processId, @RequestParam("activityId") String activityId, @RequestParam(value = "checkForm", required = false) boolean checkForm) {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        ComboBoxesValidation comboBoxesValidation = formService.validateComboBoxes(processId, activityId, userId,
            request.getParameterMap(), checkForm, locale);
        return finalizeComboBoxesValidation(comboBoxesValidation);
    }

    /**
     * On failure it copies errors, messages and error cells; on success only the flag is set.
     */
    private ComboBoxesValidationResult finalizeComboBoxesValidation(ComboBoxesValidation comboBoxesValidation) {
        ComboBoxesValidationResult result = new ComboBoxesValidationResult();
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

    /**
     * Mapped without a method restriction, so any HTTP method reaches it. Both parameters are
     * optional and passed on as null when absent. The int from MaxLengthValidator is written
     * directly as the response body.
     */
    @RequestMapping(value = "/variableMaxLength")
    @ResponseBody
    public int validateComboBoxes(HttpServletRequest request,
        @RequestParam(value = "processDefId", required = false) String processDefId, @RequestParam(value = "variableId", required = false) String variableId) {
        return MaxLengthValidator.getColumnLengthFromBaseProperties(processDefId, variableId);
    }
}
