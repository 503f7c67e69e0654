/*
 * Handles administration of system parameters under /system/parameters: listing by category, batch
 * update, create, delete, and a check on whether the caller may see hidden parameters. Every
 * endpoint first asserts full administration rights. Hidden parameters are listed or changed only
 * when the session attribute "username" equals "admin". Each mutating endpoint creates an
 * AuditBuilder before the rights check. It stores the built audit record in the request attribute
 * "audit" on success and on failure. Password values are masked in audit text. Rights exceptions
 * from this controller are turned into 401 JSON replies by the handler at the end.
 */
package com.valdador.pwfl.web.controller.api.system;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.configuration.Category;
import com.valdador.pwfl.administration.configuration.ComboValue;
import com.valdador.pwfl.administration.configuration.ParameterType;
import com.valdador.pwfl.administration.configuration.SystemParameter;
import com.valdador.pwfl.administration.configuration.SystemParameterFinder;
import com.valdador.pwfl.administration.configuration.SystemParameterService;
import com.valdador.pwfl.administration.configuration.exception.SystemParameterAlreadyExists;
import com.valdador.pwfl.administration.configuration.exception.SystemParameterNotExists;
import com.valdador.pwfl.administration.configuration.exception.UnauthorizedHiddenSystemParameterException;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.web.dto.administration.CategoryDto;
import com.valdador.pwfl.web.dto.administration.ComboValueDto;
import com.valdador.pwfl.web.dto.administration.SystemParameterDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.util.JsonMessage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Slf4j
@Controller
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("/system/parameters")
public class SystemParameterController {

    /**
     * Audit parameter names shared by the create and delete endpoints.
     */
    private static final String KEY_AUDIT_PARAM = "parameterKey";
    private static final String TYPE_AUDIT_PARAM = "type";
    private static final String VALUE_AUDIT_PARAM = "value";

    /**
     * Constructor-injected through Lombok's generated constructor, so these collaborators are
     * final and set once per controller instance.
     */
    private final SystemParameterService paramService;
    private final SystemParameterFinder paramFinder;
    private final AuthorizationHelper authorizationHelper;
    private final MessageHelperBean messageHelper;
    private final TransactionWrapper transactionWrapper;

    @ResponseBody
    @RequestMapping(value = "all", method = RequestMethod.GET)
    public List<CategoryDto> getAll(HttpSession session) {
        // Read-only endpoints pass an empty failure callback, so a denied read writes no audit
        // record.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        final String username = (String) session.getAttribute("username");
        // Hidden parameters are visible only to the session user named exactly "admin", with a
        // case-sensitive match.
        final boolean showHiddenParameters = username.equals("admin");
        final List<Category> categories = paramFinder.getAllCategories("systemParameters");
        // Each category is mapped to a DTO before hidden entries are removed from the DTO's
        // parameter list. Parameters are then sorted within each category, and the categories
        // themselves are sorted, both by the DTOs' natural ordering.
        return categories.stream()
                .map(CategoryDto::create)
                .peek(c -> c.getSystemParameters().removeIf(sp -> !showHiddenParameters && sp.isHidden()))
                .peek(c -> Collections.sort(c.getSystemParameters()))
                .sorted()
                .collect(Collectors.toList());
    }

    @ResponseBody
    @RequestMapping(value = "category", method = RequestMethod.GET)
    public List<SystemParameterDto> getParameters(@RequestParam String category, HttpSession session) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        final String username = (String) session.getAttribute("username");
        final boolean showHiddenParameters = username.equals("admin");
        List<SystemParameter> parameters = paramFinder.findByCategory(category);
        // Hidden parameters are dropped before mapping, so non-admin callers never receive a DTO
        // for them.
        return parameters.stream()
                .filter(sp -> showHiddenParameters || !sp.isHidden())
                .map(SystemParameterDto::create)
                .sorted()
                .collect(Collectors.toList());
    }

    @ResponseBody
    @RequestMapping(value = "update/multiple", method = RequestMethod.POST)
    public JsonMessage updateParameters(@RequestBody List<SystemParameterDto> systemParameters,
                                        HttpServletRequest request, HttpSession session) throws Exception {

        // The builder is created before the rights check so that the failure callback below can
        // record a denied attempt under the same audit type.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_SYSTEM_PARAMETER_CHANGED);
        // The callback builds a failure audit against the request. The rights check decides when
        // to run it.
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        // Maps parameter key to its stored value before the update. The audit text reads it after
        // the transaction to show "old > new".
        Map<String, String> oldValues = new HashMap<>();
        String username = (String) session.getAttribute("username");
        // For non-admin users, DTOs flagged hidden in the request body are left out of the batch
        // without an error.
        final boolean updateHiddenParameters = username.equals("admin");
        try {
            // One transaction for the batch: a parameter that fails rolls back the ones updated before it.
            final Set<SystemParameterDto> updatedParameters = transactionWrapper.doInHibernateTransaction((Session hibernateSession) -> systemParameters.stream()
                    .filter(dto -> {
                        if (!updateHiddenParameters && dto.isHidden()) {
                            return false;
                        }
                        final String parameterKey = dto.getParameterKey();
                        // The stored value string is captured before updateParameter changes the
                        // entity, so the audit shows the prior value.
                        SystemParameter p = paramService.getParameter(parameterKey);
                        oldValues.put(parameterKey, p.getValueString());
                        // The filter does the update as a side effect. Only parameters whose value
                        // or combo values actually changed pass into the result set.
                        return updateParameter(dto, p);
                    })
                    .collect(Collectors.toCollection(HashSet::new)));

            // Records one audit entry for the whole batch. For example, changing "a" from 1 to 2
            // and "b" from x to y gives "a: 1 > 2; b: x > y", in HashSet order.
            request.setAttribute("audit", auditBuilder
                    .params(ImmutableMap.of(
                            "changedParameters", formatAuditParameters(updatedParameters, oldValues)))
                    .buildSuccess());

        } catch (UnauthorizedHiddenSystemParameterException e) {
            // A hidden-parameter authorization failure is audited, then rethrown, so that
            // handleUnauthorizedException answers it with 401.
            log.error(e.getMessage(), e);
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        } catch (Exception ex) {
            // Any other failure is audited and reported in the JSON body with the exception
            // message, instead of being thrown.
            log.error(ex.getMessage(), ex);
            request.setAttribute("audit", auditBuilder.buildFailure());
            return new JsonMessage(false, ex.getMessage());
        }
        return new JsonMessage();
    }

    /**
     * Updates the value first. For a COMBOBOX parameter with a non-empty combo list, it then also
     * replaces the combo values. It returns true when either step reported a change.
     */
    private boolean updateParameter(SystemParameterDto parameterDto, SystemParameter systemParameter) {
        boolean comboUpdated = false;
        // The value update runs before the combo check, so a combobox parameter can change its
        // value even when no combo values are sent.
        final boolean valueUpdated = paramService.updateValue(parameterDto.getValue(), systemParameter);

        final List<ComboValueDto> comboValuesDto = parameterDto.getComboValues();
        if (CollectionUtils.isNotEmpty(comboValuesDto) &&
                systemParameter.getParameterType().equals(ParameterType.COMBOBOX)) {
            // Each combo DTO is converted against the target parameter, tying the new combo values
            // to it.
            final List<ComboValue> comboValues = comboValuesDto.stream()
                    .map(cvd -> cvd.convert(systemParameter))
                    .collect(Collectors.toList());
            comboUpdated = paramService.updateComboValues(systemParameter, comboValues);
            // Copies the entity's current value back into the DTO after the combo update, so the
            // audit line shows the value as stored rather than as sent.
            parameterDto.setValue(systemParameter.getValue().toString());
        }
        // Both updates have already run at this point, so a true from the first does not skip the
        // second.
        return valueUpdated || comboUpdated;
    }

    @ResponseBody
    @RequestMapping(value = "create", method = RequestMethod.POST)
    public JsonMessage createParameter(@RequestBody SystemParameterDto parameterDto,
                                       HttpServletRequest request) {

        // As in the batch update, the audit builder exists before the rights check so that a
        // denied create is recorded.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_SYSTEM_PARAMETER_CREATED);
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        try {
            // Invalid input is rejected before anything is stored. The IllegalArgumentException
            // message is returned to the client and a failure audit is recorded.
            parameterDto.validate();
        } catch (IllegalArgumentException ex) {
            log.error(ex.getMessage(), ex);
            request.setAttribute("audit", auditBuilder.buildFailure());
            return new JsonMessage(false, ex.getMessage());
        }

        // The audit records the key, the localized type label and the value, with a PASSWORD value
        // masked. This runs after validation, because formatAuditParameterValue resolves the type
        // through ParameterType.valueOf.
        auditBuilder.params(ImmutableMap.<String, Object>builder()
                        .put(KEY_AUDIT_PARAM, parameterDto.getParameterKey())
                        .put(TYPE_AUDIT_PARAM, translateParameterType(parameterDto.getParameterType()))
                        .put(VALUE_AUDIT_PARAM, formatAuditParameterValue(parameterDto.getValue(), parameterDto.getParameterType()))
                        .build());

        try {
            // A duplicate key gives a localized message and a failure audit. A hidden-parameter
            // rights failure is audited and rethrown to the 401 handler.
            paramService.create(parameterDto.convert());
            request.setAttribute("audit", auditBuilder.buildSuccess());
        } catch (SystemParameterAlreadyExists ex) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            return new JsonMessage(false, messageHelper.getMessage("Parametr_juz_istnieje"));
        } catch (UnauthorizedHiddenSystemParameterException e) {
            log.error(e.getMessage(), e);
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }

        return new JsonMessage();
    }

    @ResponseBody
    @Transactional
    @RequestMapping(value = "delete/{parameterKey}", method = RequestMethod.DELETE)
    public JsonMessage deleteParameter(@PathVariable final String parameterKey,
                                       HttpServletRequest request) throws SystemParameterNotExists {

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_SYSTEM_PARAMETER_REMOVED)
                .params(ImmutableMap.of(
                        KEY_AUDIT_PARAM, parameterKey
                ));
        authorizationHelper.assertFullAdministrationRights(() -> auditBuilder.buildFailure(request));

        SystemParameter param = paramService.getParameter(parameterKey);
        // A missing parameter and one marked non-removable both end in a failure audit and a
        // localized error message, without calling delete.
        if (param == null) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            return new JsonMessage(false, messageHelper.getMessage("Parametr_systemowy_nie_istnieje"));
        } else if (!param.isRemovable()) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            return new JsonMessage(false, messageHelper.getMessage("Nie_mozna_usunac_parametru"));
        }

        try {
            paramService.delete(parameterKey);
            request.setAttribute("audit", auditBuilder.buildSuccess());
        } catch (UnauthorizedHiddenSystemParameterException e) {
            log.error(e.getMessage(), e);
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }

        return new JsonMessage();
    }

    @ResponseBody
    @RequestMapping(value = "canSeeHidden", method = RequestMethod.GET)
    public Boolean canSeeHiddenParams(HttpSession session) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        String username = (String) session.getAttribute("username");
        return username.equals("admin");
    }
    
    /**
     * Joins one "key: old > new" entry per updated parameter with "; ". A key with no recorded old
     * value yields null, which formats as an empty string unless the type is PASSWORD.
     */
    private String formatAuditParameters(Collection<SystemParameterDto> systemParameters, Map<String, String> oldValues) {
        return systemParameters.stream()
                .map(p -> formatAuditParameter(p, oldValues.get(p.getParameterKey())))
                .collect(Collectors.joining("; "));
    }

    private String formatAuditParameter(SystemParameterDto parameter, String oldParamValue) {
        final String paramType = parameter.getParameterType();
        // The old and new values are formatted with the DTO's type, so a password is masked on
        // both sides.
        final String value = formatAuditParameterValue(parameter.getValue(), paramType);
        final String oldValue = formatAuditParameterValue(oldParamValue, paramType);

        StringBuilder builder = new StringBuilder();
        builder
                .append(parameter.getParameterKey())
                .append(": ")
                .append(oldValue)
                .append(" > ")
                .append(value);

        return builder.toString();
    }

    /**
     * The type must name a ParameterType constant, or valueOf throws. A PASSWORD value always
     * becomes eight asterisks, whatever its length. Any other null or blank value becomes "", and
     * other values pass through unchanged.
     */
    private String formatAuditParameterValue(String value, String type) {
        if (ParameterType.valueOf(type) == ParameterType.PASSWORD) {
            return IntStream.range(0, 8)
                    .mapToObj(val -> "*")
                    .collect(Collectors.joining(""));
        }
        return StringUtils.isBlank(value) ? "" : value;
    }
    
    /**
     * Maps each known type name to its localized label through the message keys. An unrecognised
     * name is returned unchanged.
     */
    private String translateParameterType(String parameterType) {
        String type = parameterType;
        
        switch(type) {
            case "TEXT": type = messageHelper.getMessage("Tekstowy");
            break;
            case "DATE": type = messageHelper.getMessage("Datowy");
            break;
            case "LONG": type = messageHelper.getMessage("Calkowity");
            break;
            case "BOOLEAN": type = messageHelper.getMessage("Logiczny");
            break;
            case "COMBOBOX": type = messageHelper.getMessage("Lista_wartosci");
            break;
            case "PASSWORD": type = messageHelper.getMessage("Haslo");
            break;
            case "DOUBLE": type = messageHelper.getMessage("Zmiennoprzecinkowy");
        }
        
        return type;
    }

    /**
     * Applies to exceptions thrown by this controller's handlers. A missing-rights error gets a
     * generic localized message, while a hidden-parameter error keeps its own message. Both are
     * logged at info level and returned with HTTP 401.
     */
    @ExceptionHandler({
            NotFullRightsException.class,
            UnauthorizedHiddenSystemParameterException.class
    })
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ResponseBody
    public JsonMessage handleUnauthorizedException(Exception e) {
        String message = e instanceof NotFullRightsException ?
                messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji") : e.getMessage();
        log.info(message);
        return new JsonMessage(false, message);
    }

}
