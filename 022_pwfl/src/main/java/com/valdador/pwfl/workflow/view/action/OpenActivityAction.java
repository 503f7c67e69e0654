package com.valdador.pwfl.workflow.view.action;

import com.valdador.pwfl.workflow.view.ViewResultAction;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * <pre>
 * Action type {@link ViewResultAction.ViewResultActionType#OpenActivity} to execute activity based on passed process id and activity id.
 *
 * </pre>
 *
 */
public class OpenActivityAction extends ViewResultAction {

    private static final String RELATIVE_PATH = "ProcesActivity.do";
    private static final String NAME_KEY = "Wykonaj";

    // ACTION PARAMETERS
    private static final String PROCESS_ID_NAME = "processKey";
    private static final String ACTIVITY_ID_NAME = "activityId";
    private static final String VIEW_ID = "viewId";

    private String processId;
    private String activityId;
    // IN CASE VIEW IN VIEW IS USED
    protected Optional<Long> viewId;

    /**
     * OpenActivityAction constructor.
     *
     * @param processId id of the process that contains an activity to open,
     * @param activityId id of an activity that should be opened.
     */
    public OpenActivityAction(String processId, String activityId, Long viewId) {
        super(ViewResultActionType.OpenActivity, NAME_KEY, RELATIVE_PATH);
        this.processId = processId;
        this.activityId = activityId;
        // A null viewId becomes an empty Optional, which makes getParameters leave the viewId key
        // out.
        this.viewId = Optional.ofNullable(viewId);
    }

    /**
     * Builds the request parameters for ProcesActivity.do. processKey and activityId are always
     * present, even when null, since HashMap accepts null values.
     */
    protected Map<String, String> getParameters() {
        Map<String, String> parameters =  new HashMap < String, String > () {
            {
                put(PROCESS_ID_NAME, processId);
                put(ACTIVITY_ID_NAME, activityId);
            }
        };

        // viewId is sent only when one was given to the constructor.
        if (viewId.isPresent()) {
            parameters.put(VIEW_ID, viewId.get().toString());
        }

        return parameters;
    }

}
