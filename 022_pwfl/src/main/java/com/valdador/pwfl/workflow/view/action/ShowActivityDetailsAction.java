package com.valdador.pwfl.workflow.view.action;

import com.valdador.pwfl.workflow.view.ViewResultAction;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * <pre>
 * Action type {@link ViewResultAction.ViewResultActionType#ShowActivityDetails} to open activity details window based on passed process id and activity id.
 *
 * </pre>
 *
 */
public class ShowActivityDetailsAction extends ViewResultAction {

    private static final String RELATIVE_PATH = "ShowDetailHistory.do";
    private static final String NAME_KEY = "Szczegoly";

    // ACTION PARAMETERS
    private static final String PROCESS_ID_NAME = "ProcessId";
    /**
     * These key names differ from OpenActivityAction's processKey and activityId, so the two
     * classes' parameter constants are not interchangeable.
     */
    private static final String ACTIVITY_ID_NAME = "histActivityId";
    private static final String VIEW_ID = "viewId";

    private String processId;
    private String activityId;
    // IN CASE VIEW IN VIEW IS USED
    protected Optional<Long> viewId;

    /**
     * ShowActivityDetailsAction constructor.
     *
     * @param processId id of the process that contains an activity form which details should be opened,
     * @param activityId id of an activity from which details should be opened.
     */
    public ShowActivityDetailsAction(String processId, String activityId, Long viewId) {
        super(ViewResultActionType.ShowActivityDetails, NAME_KEY, RELATIVE_PATH);
        this.processId = processId;
        this.activityId = activityId;
        // A null viewId becomes an empty Optional, so no viewId key is sent.
        this.viewId = Optional.ofNullable(viewId);
    }

    /**
     * Both ids are always put, even when null, since HashMap accepts null values. viewId is added
     * only when present.
     */
    protected Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap < String, String > () {
            {
                put(PROCESS_ID_NAME, processId);
                put(ACTIVITY_ID_NAME, activityId);
            }
        };

        if (viewId.isPresent()) {
            parameters.put(VIEW_ID, viewId.get().toString());
        }

        return parameters;
    }

}
