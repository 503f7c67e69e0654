/*
 * Supports accepting many workflow activities at once. The first endpoint evaluates a view,
 * optionally filtered by a search form cached in the session, and returns the distinct
 * process/activity pairs across all its rows. The second endpoint takes such a list plus an accept
 * button action name, accepts each activity for the session user, and logs a single audit entry.
 * The DTO returned by the first endpoint is the same type the second consumes.
 */
package com.valdador.pwfl.web.controller.api.workflow.activity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.activity.AcceptAllActivityDto;
import com.valdador.pwfl.web.dto.activity.ProcessIdActivityIdPairDto;
import com.valdador.pwfl.web.dto.variable.search.AdvanceVariableFormBuilder;
import com.valdador.pwfl.web.dto.variable.search.SearchFormModelDto;
import com.valdador.pwfl.web.util.JsonMessage;
import com.valdador.pwfl.workflow.activity.sequential.cache.SearchFormCache;
import com.valdador.pwfl.workflow.view.ExtendedViewEvaluator;
import com.valdador.pwfl.workflow.view.ViewResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/activities")
public class AcceptAllActivityController {

    /**
     * Holds per-session search forms keyed by search id, stored as Base64-encoded JSON.
     */
    @Autowired
    SearchFormCache searchFormCache;

    @Autowired
    AdvanceVariableFormBuilder advanceVariableFormBuilder;

    /**
     * No method is given in the mapping, so this endpoint answers any HTTP method.
     */
    @RequestMapping(value = "accept/view/{viewId}/search/{searchId}")
    @ResponseBody
    public AcceptAllActivityDto getActivitiesFromView(@PathVariable String viewId, @PathVariable String searchId, HttpServletRequest request) throws IOException {
        // The evaluator is looked up from the Spring context on each call rather than injected.
        ExtendedViewEvaluator extendedViewEvaluator = SpringContext.getBean(ExtendedViewEvaluator.class);

        List<AdvanceVariableForm> searchVariables;
        // A blank search id gives an empty variable list, so the view is evaluated without search
        // filters.
        if (StringUtils.isNotBlank(searchId)) {
            // The search form is cached in the session as Base64-encoded JSON
            Optional<String> searchForm = searchFormCache.getValueFromCache(request.getSession(false), searchId);
            if (!searchForm.isPresent()) {
                throw new IllegalArgumentException("Search form is not cached");
            }
            // Decoding order: Base64 to bytes, bytes to a JSON string, JSON to SearchFormModelDto,
            // then the DTO to an array of search variables.
            byte[] decodedBytes = Base64.getDecoder().decode(searchForm.get().getBytes());
            String searchModelForm = new String(decodedBytes);
            SearchFormModelDto searchFormModelDto = new ObjectMapper().readValue(searchModelForm, SearchFormModelDto.class);

            AdvanceVariableForm[] cacheVariable = advanceVariableFormBuilder.buildAdvanceFormVariables(searchFormModelDto);
            searchVariables = Arrays.asList(cacheVariable);
        } else {
            searchVariables = new ArrayList<>();
        }

        // Long.valueOf throws NumberFormatException for a non-numeric view id.
        ViewResult viewResult = extendedViewEvaluator.evaluate(Long.valueOf(viewId), 0, 0, null, searchVariables, true);
        // Duplicates are removed using the DTO's equals. Rows (P1,A1), (P1,A1), (P2,A3) give two
        // pairs, and a count of 2.
        List<ProcessIdActivityIdPairDto> data = viewResult.getRows().getData().stream()
                .map(row -> new ProcessIdActivityIdPairDto(row.getProcessId(), row.getActivityId()))
                .distinct()
                .collect(Collectors.toList());
        // The count is always the size of the deduplicated list.
        return new AcceptAllActivityDto(data.size(), data, "");
    }

    @RequestMapping(value = "accept/all", method = RequestMethod.POST, consumes = "application/json")
    public ResponseEntity<JsonMessage> acceptAllActivities(HttpServletRequest request,
                                                           @RequestBody AcceptAllActivityDto activitiesToAccept) throws Throwable {
        HttpSession session = request.getSession(false);
        JsonMessage response = new JsonMessage();
        // The start time is taken before any work, so the audit covers the whole operation,
        // including failures.
        Date started = new Date();

        List<ProcessIdActivityIdPairDto> processIdActivityIdPairs = activitiesToAccept.getProcessIdActivityIdPairs();
        String acceptButtonActionName = activitiesToAccept.getAcceptButtonActionName();
        // Starts empty so that an audit written after an early failure, such as an empty list,
        // still has a value.
        String processActivityId = "";
        try {
            // Assert throws IllegalArgumentException for a null or empty list or an empty action
            // name. The catch below turns that into a 500 response.
            Assert.notEmpty(processIdActivityIdPairs, "Brak identyfikatorów [proces;zadanie].");
            Assert.hasLength(acceptButtonActionName);
            ProcessIdActivityIdPairDto firstPair = processIdActivityIdPairs.get(0);
            // Only the first pair is recorded in the audit, formatted as "process;activity", for
            // example "P1;A1".
            processActivityId = firstPair.getProcessId() + ";" + firstPair.getActivityId();
            String userName = (String) session.getAttribute("username");

            // Activities are accepted one at a time. An exception stops the loop, and this method
            // does not undo activities already accepted.
            for (ProcessIdActivityIdPairDto processIdActivityIdPair : processIdActivityIdPairs) {
                WfActivityManager wfActivityManager;
                wfActivityManager = new WfActivityManager(
                        processIdActivityIdPair.getActivityId(),
                        processIdActivityIdPair.getProcessId(),
                        userName,
                        acceptButtonActionName);

                wfActivityManager.setIgnoreOwnership(true);
                // Messages use the current request's locale from LocaleContextHolder.
                wfActivityManager.setXpdl(new I18Nxpdl(LocaleContextHolder.getLocale()));
                wfActivityManager.acceptActivity();
            }
        } catch (Exception e) {
            response.setErrorMsg(MessageHelper.getMessage("Wystapil_blad_podczas_grupowej_akceptacji_zadan"));
            response.setSuccess(false);
            // On failure the audit reports the number of pairs submitted, or 0 when the list was
            // null, not how many were actually accepted.
            logAudit(false, processActivityId, acceptButtonActionName,
                    processIdActivityIdPairs == null ? 0 : processIdActivityIdPairs.size(), started);
            return new ResponseEntity<>(response, HttpStatus.INTERNAL_SERVER_ERROR);
        }
        // Reached only when every pair was accepted without an exception.
        logAudit(true, processActivityId, acceptButtonActionName, processIdActivityIdPairs.size(), started);
        return new ResponseEntity<>(response, HttpStatus.OK);
    }

    /**
     * Writes the audit entry directly through log(), not through the request attribute used by the
     * other controllers. acceptFromAllPages is always "TRUE". The started and stopped dates
     * bracket the operation's duration.
     */
    private void logAudit(boolean success, String processActivityIds, String buttonName, Integer numberOfAcceptedTasks, Date started){
        Map<String, Object> params = new HashMap<>();
        params.put("processActivityIds", processActivityIds);
        params.put("acceptButtonActionName", buttonName);
        params.put("acceptFromAllPages", "TRUE");
        params.put("numberOfAcceptedTasks", numberOfAcceptedTasks);

        ManualAuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ACCEPT_MANY_ACTIVITIES)
                .success(success)
                .params(params)
                .started(started)
                .stopped(new Date())
                .build().log();
    }
}
