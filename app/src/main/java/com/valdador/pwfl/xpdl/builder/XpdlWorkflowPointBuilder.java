package com.valdador.pwfl.xpdl.builder;

/**
 * A start or an end of the process on the map: the participant's lane it stands in, the activity it
 * connects to and its position.
 */
class XpdlWorkflowPointBuilder {

    private final String participantId;
    private final String connectingActivityId;
    private final int x;
    private final int y;

    private XpdlWorkflowPointBuilder(String participantId, String connectingActivityId, int x, int y) {
        this.participantId = participantId;
        this.connectingActivityId = connectingActivityId;
        this.x = x;
        this.y = y;
    }

    public static XpdlWorkflowPointBuilder create(String participantId, String connectingActivityId, int x, int y) {
        return new XpdlWorkflowPointBuilder(participantId, connectingActivityId, x, y);
    }

    /**
     * The value of the JaWE start or end extended attribute of the process.
     */
    String toAttributeValue(String type) {
        return "JaWE_GRAPH_PARTICIPANT_ID=" + participantId + ",CONNECTING_ACTIVITY_ID=" + connectingActivityId
                + ",X_OFFSET=" + x + ",Y_OFFSET=" + y + ",JaWE_GRAPH_TRANSITION_STYLE="
                + XpdlTransitionStyle.NO_ROUTING_ORTHOGONAL.getValue() + ",TYPE=" + type;
    }
}
