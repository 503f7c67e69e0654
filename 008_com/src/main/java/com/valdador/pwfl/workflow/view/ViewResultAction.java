/*
 * Describes one action offered on a view result, made up of a type, a message key for its label, a
 * relative path, an optional confirmation message key and query parameters. The static factories
 * build each action with a fresh LinkedHashMap, so parameters appear in the link in the order they
 * were put. getName, getConfirmation and getLink resolve keys and paths through MessageHelper and
 * the servlet context each time they are called. They are marked @JsonIgnore, so serialised output
 * carries only the raw keys, path and parameter map that Lombok's getters expose.
 */
package com.valdador.pwfl.workflow.view;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valdador.pwfl.SystemContext;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

@AllArgsConstructor
@Getter
public class ViewResultAction {

    private ViewResultActionType type;
    private String nameKey;
    private String relativePath;
    private String confirmationKey;
    /**
     * setParameter writes into this map, so it must be mutable; the factories supply a
     * LinkedHashMap, while the all-args constructor stores whatever map it receives.
     */
    private Map<String, String> parameters;

    @JsonIgnore
    public String getName() {
        return MessageHelper.getMessage(nameKey);
    }

    @JsonIgnore
    public Optional<String> getConfirmation() {
        if (!hasConfirmation()) {
            return Optional.empty();
        }
        // The translated message gets a trailing question mark appended, so a key resolving to
        // "Are you sure" yields "Are you sure?".
        return Optional.of(MessageHelper.getMessage(confirmationKey) + "?");
    }

    @JsonIgnore
    private boolean hasConfirmation() {
        // A null or blank key means no confirmation. Only the resume, suspend, abort-process and
        // delete-process factories set one.
        return StringUtils.isNotBlank(confirmationKey);
    }

    @JsonIgnore
    public String getLink() {
        // The path is the context path plus "/" plus relativePath; a root context path is empty,
        // which gives "/AbortProcess.do".
        String basePath = SystemContext.get()
            .getServletContext()
            .getContextPath()
            + "/"
            + relativePath;

        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(basePath);
        // Entries become query parameters in map order. For example, with context path "/app",
        // ofAbortProcess("P1") yields "/app/AbortProcess.do?ProcessId=P1".
        parameters.forEach(builder::queryParam);

        // build() is called without encode(), so parameter values go into the string as they are,
        // without percent-encoding.
        return builder.build().toUriString();
    }

    @JsonIgnore
    public void setParameter(String name, String value) {
        // This changes the map that getLink reads, so any later link includes the new or replaced
        // parameter.
        this.parameters.put(name, value);
    }

    public static ViewResultAction ofOpenActivity(String processId, String activityId, Long viewId) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("processKey", processId);
        parameters.put("activityId", activityId);
        // Only a non-null viewId adds viewId and acceptanceSource=view. For example, ("P1", "A1",
        // 5L) gives processKey=P1&activityId=A1&viewId=5&acceptanceSource=view.
        if (viewId != null) {
            parameters.put("viewId", viewId.toString());
            parameters.put("acceptanceSource", "view");
        }
        return new ViewResultAction(ViewResultActionType.OpenActivity, "Wykonaj", "ProcesActivity.do", null,
            parameters);
    }

    public static ViewResultAction ofShowActivityDetails(
        String processId,
        String activityId,
        Long viewId,
        String token) {
        Map<String, String> parameters = new LinkedHashMap<>();
        // The parameter names differ between factories ("processKey" in the open action,
        // "ProcessId" and "histActivityId" here), so each factory's names must be kept as they
        // stand.
        parameters.put("ProcessId", processId);
        parameters.put("histActivityId", activityId);
        if (viewId != null) {
            parameters.put("viewId", viewId.toString());
            parameters.put("acceptanceSource", "view");
        }
        // A token is sent as "key" only when it is not blank; a null or blank token leaves the
        // parameter out.
        if (StringUtils.isNotBlank(token)) {
            parameters.put("key", token);
        }
        return new ViewResultAction(ViewResultActionType.ShowActivityDetails, "Szczegoly", "ShowDetailHistory.do",
            null, parameters);
    }

    public static ViewResultAction ofResumeActivity(String processId, String activityId) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("ProcessId", processId);
        parameters.put("ActivityId", activityId);

        // Passing a confirmation key makes getConfirmation non-empty for this action.
        return new ViewResultAction(ViewResultActionType.ResumeActivity, "Przywroc_zadanie", "ResumeActivity.do",
            "Czy_na_pewno_chcesz_przywrocic", parameters);
    }

    public static ViewResultAction ofAbortActivity(String processId, String activityId) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("ProcessId", processId);
        parameters.put("ActivityId", activityId);

        // Unlike the resume and suspend actions, aborting an activity carries no confirmation key.
        return new ViewResultAction(ViewResultActionType.AbortActivity, "Anuluj_zadanie", "AbortActivity.do", null,
            parameters);
    }

    public static ViewResultAction ofSuspendActivity(String processId, String activityId) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("ProcessId", processId);
        parameters.put("ActivityId", activityId);

        return new ViewResultAction(ViewResultActionType.SuspendActivity, "Zawies_zadanie", "SuspendActivity.do",
            "Czy_na_pewno_chcesz_zawiesic", parameters);
    }

    public static ViewResultAction ofShowProcessHistory(String processId, String token) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("ProcessId", processId);
        if (StringUtils.isNotBlank(token)) {
            parameters.put("key", token);
        }

        return new ViewResultAction(ViewResultActionType.ShowProcessHistory, "Historia", "ShowProcessHistory.do",
            null, parameters);
    }

    public static ViewResultAction ofAbortProcess(String processId) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("ProcessId", processId);

        return new ViewResultAction(ViewResultActionType.AbortProcess, "Anuluj", "AbortProcess.do",
            "Czy_na_pewno_chcesz_anulowac", parameters);
    }

    public static ViewResultAction ofDeleteProcess(String processId) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("ProcessId", processId);

        return new ViewResultAction(ViewResultActionType.DeleteProcess, "Usun", "DeleteProcess.do",
            "Czy_na_pewno_chcesz_usunac", parameters);
    }

    /**
     * Each constant matches exactly one static factory above.
     */
    public enum ViewResultActionType {
        OpenActivity,
        ShowActivityDetails,
        ResumeActivity,
        SuspendActivity,
        AbortActivity,
        ShowProcessHistory,
        AbortProcess,
        DeleteProcess
    }
}
