/*
 * Converts a zipped workflow package, whose activities carry diagram coordinates, into one XPDL
 * string. Each process is handled in a fixed order. Coordinates are first shifted right if the
 * start point would fall left of zero. Then variables, flattened transitions, activities and start
 * and end points are appended to a process builder. Gateways are not emitted as nodes: each
 * activity-to-gateway-to-activity path becomes one direct transition carrying the branch
 * condition. Accept buttons and split and join restrictions are found by searching transitions
 * already added, so transitions must be appended before activities.
 */
package com.valdador.pwfl.xpdl.builder;

import com.valdador.pwfl.workflow.process.map.Activity;
import com.valdador.pwfl.workflow.process.map.Variable;
import com.valdador.pwfl.workflow.process.map.VariableRef;
import com.valdador.pwfl.workflow.process.map.element.ActivityElement;
import com.valdador.pwfl.workflow.process.map.transition.Gateway;
import com.valdador.pwfl.workflow.process.map.transition.Transition;
import com.valdador.pwfl.workflow.process.map.transition.condition.Condition;
import com.valdador.pwfl.workflow.process.map.zipped.ZippedActivity;
import com.valdador.pwfl.workflow.process.map.zipped.ZippedPackage;
import com.valdador.pwfl.workflow.process.map.zipped.ZippedProcess;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class XpdlBuilderService {

    /**
     * Layout sizes in diagram units: width and height size an activity block, while the margin and
     * point size place the start and end workflow points beside it.
     */
    private static final int ACTIVITY_BLOCK_WIDTH = 90;
    private static final int ACTIVITY_BLOCK_HEIGHT = 60;
    private static final int ACTIVITY_BLOCK_MARGIN = 50;
    private static final int WORKFLOW_POINT_SIZE = 40;
    private static final int PARTICIPANT_LABEL_OFFSET = 30;
    /**
     * Smallest X the starting activity may have; 170 covers the margin 50 plus point size 40 with
     * room to spare, so the start point lands at X 80 or more.
     */
    private static final int MINIMUM_MARGIN_FOR_PROCESS_START = 170;
    /**
     * Called once per process, so each process in a package gets its own attachment directory id.
     */
    private Supplier<String> attachmentDirectoryIdGenerator = () -> UUID.randomUUID().toString();

    /**
     * Stamps the package, its processes and variables with the current time, using a fresh
     * instance per call.
     */
    public static String buildBy(ZippedPackage pkg) {
        XpdlBuilderService xpdlBuilderService = new XpdlBuilderService();
        return xpdlBuilderService.buildBy(pkg, LocalDateTime.now());
    }

    /**
     * The timestamp is passed in once so package, processes and variables all share the same value
     * in one output.
     */
    String buildBy(ZippedPackage zippedPackage, LocalDateTime createdTimestamp) {

        com.valdador.pwfl.workflow.process.map.Package pkg = zippedPackage.getModel();

        XpdlBuilder xpdlBuilder = new XpdlBuilder()
                .withPackageId(pkg.getId())
                .withPackageName(pkg.getName())
                .withAuthor("Acme")
                .withCreated(createdTimestamp);

        for (ZippedProcess zippedProcess : zippedPackage.getZippedProcesses()) {

            appendProcess(createdTimestamp, zippedProcess, xpdlBuilder);
        }

        return xpdlBuilder.build();
    }

    private void appendProcess(LocalDateTime createdTimestamp, ZippedProcess zippedProcess, XpdlBuilder xpdlBuilder) {

        // Must run first: it changes element X coordinates in place, and appendActivities and
        // appendProcessEnds read the shifted values.
        offsetElementsForProcessStartIfNecessary(zippedProcess);

        com.valdador.pwfl.workflow.process.map.Process process = zippedProcess.getModel();

        XpdlProcessBuilder processBuilder = XpdlProcessBuilder.create(process.getId(), process.getName())
                .withCreated(createdTimestamp)
                .withAttachmentDirectory(attachmentDirectoryIdGenerator.get())
                .addParticipant(XpdlParticipantBuilder.create("uczestnik_1", "Uczestnik 1"));

        xpdlBuilder.addProcess(processBuilder);

        // Transitions go before activities because accept buttons and transition restrictions look
        // up the flat transitions already held by processBuilder.
        appendVariables(createdTimestamp, zippedProcess, processBuilder);
        appendTransitions(zippedProcess, processBuilder);
        appendActivities(zippedProcess, processBuilder);
        appendProcessEnds(zippedProcess, processBuilder);
    }

    /**
     * Shifts every activity right by the same amount when the starting activity sits closer than
     * 170 to the left edge. Example: start X 100 gives -70, so all activities move by 70 and the
     * start ends at 170; start X 200 gives 30 and nothing moves.
     */
    private void offsetElementsForProcessStartIfNecessary(ZippedProcess zippedProcess) {

        ZippedActivity startingZippedActivity = getStartingZippedActivity(zippedProcess);

        int startingActivityX = startingZippedActivity.getElement().getX();
        int estimatedProcessStartPositionX = startingActivityX - MINIMUM_MARGIN_FOR_PROCESS_START;

        if (estimatedProcessStartPositionX >= 0) {
            return;
        }

        int offsetX = -estimatedProcessStartPositionX;

        for (ZippedActivity zippedActivity : zippedProcess.getZippedActivities()) {
            ActivityElement activityElement = zippedActivity.getElement();
            activityElement.setX(offsetX + activityElement.getX());
        }
    }

    private void appendVariables(LocalDateTime createdTimestamp, ZippedProcess zippedProcess, XpdlProcessBuilder processBuilder) {
        for (Variable variable : zippedProcess.getModel().getVariables()) {

            var type = variable.getType();
            // The switch expression over the enum has no default, so a new variable type will not
            // compile until a branch is added here.
            var variableBuilder = switch (type) {

                case STRING -> XpdlVariableBuilder.createString(variable.getId(), variable.getName());
                case INTEGER -> XpdlVariableBuilder.createInteger(variable.getId(), variable.getName());
                case FLOAT -> XpdlVariableBuilder.createFloat(variable.getId(), variable.getName());
                case BOOLEAN -> XpdlVariableBuilder.createBoolean(variable.getId(), variable.getName());
                case DATE -> XpdlVariableBuilder.createDate(variable.getId(), variable.getName());
                case DATE_TIME -> XpdlVariableBuilder.createDateTime(variable.getId(), variable.getName());
            };

            variableBuilder = variableBuilder.withCreationDate(createdTimestamp)
                    .withModificationDate(createdTimestamp);

            processBuilder.addVariable(variableBuilder);
        }
    }

    /**
     * Numbers flat transitions from 1 within each process. A transition into a gateway becomes one
     * transition per gateway branch, from the original source straight to the branch target,
     * carrying that branch's condition text or null; transitions leaving a gateway are then
     * skipped because they were already expanded. Example: A->G, G->B, G->C yields transition-1
     * A->B and transition-2 A->C.
     */
    private void appendTransitions(ZippedProcess zippedProcess, XpdlProcessBuilder processBuilder) {

        Set<String> allGatewayIds = getAllGatewayIds(zippedProcess);
        int newTransitionId = 1;
        for (Transition transition : zippedProcess.getModel().getTransitions()) {

            String sourceId = transition.getSourceId();
            String targetId = transition.getTargetId();

            if (allGatewayIds.contains(targetId)) {

                // Rescans every transition for each gateway-bound one, so expanded branches follow
                // the model's transition order.
                List<Transition> gatewayTransitions = zippedProcess.getModel().getTransitions().stream()
                        .filter(innerTransition -> innerTransition.getSourceId().equals(targetId))
                        .toList();

                for (Transition gatewayTransition : gatewayTransitions) {
                    String targetActivityId = gatewayTransition.getTargetId();
                    // A branch without a condition yields null condition text.
                    String conditionText = Optional.ofNullable(gatewayTransition.getCondition())
                            .map(Condition::toConditionText)
                            .orElse(null);

                    XpdlTransitionBuilder flatTransitionBuilder = XpdlTransitionBuilder.create("transition-" + newTransitionId, sourceId, targetActivityId)
                            .withConditionText(conditionText);

                    newTransitionId++;
                    processBuilder.addTransition(flatTransitionBuilder);
                }
                continue;
            }

            if (allGatewayIds.contains(sourceId)) {
                continue;
            }

            XpdlTransitionBuilder flatTransitionBuilder = XpdlTransitionBuilder.create("transition-" + newTransitionId, sourceId, targetId);
            newTransitionId++;
            processBuilder.addTransition(flatTransitionBuilder);
        }
    }

    /**
     * Variable references are ordered by their position before being emitted.
     */
    private void appendActivities(ZippedProcess zippedProcess, XpdlProcessBuilder processBuilder) {
        for (ZippedActivity zippedActivity : zippedProcess.getZippedActivities()) {
            Activity activityModel = zippedActivity.getModel();
            ActivityElement activityElement = zippedActivity.getElement();

            XpdlActivityBuilder activityBuilder = XpdlActivityBuilder.create(
                            activityModel.getId(), activityModel.getName(), "uczestnik_1",
                            activityElement.getX(), activityElement.getY()
                    )
                    .withVariables(activityModel.getVariableRefs().stream()
                            .sorted(Comparator.comparing(VariableRef::getPosition))
                            .map(variableRef -> XpdlVariableRefBuilder.create(variableRef.getId(), variableRef.getType()))
                            .toList());

            appendAcceptButtons(processBuilder, zippedActivity, activityBuilder);
            appendTransitionRestrictions(zippedProcess, processBuilder, zippedActivity, activityBuilder);
            processBuilder.addActivity(activityBuilder);
        }
    }

    /**
     * Links each accept button to the id of the first flat transition from this activity to the
     * button's target, so a target reached through a gateway resolves to the expanded transition.
     */
    private void appendAcceptButtons(XpdlProcessBuilder processBuilder, ZippedActivity zippedActivity, XpdlActivityBuilder activityBuilder) {
        Activity activityModel = zippedActivity.getModel();

        List<XpdlAcceptButtonBuilder> acceptButtonBuilders;
        acceptButtonBuilders = activityModel.getAcceptButtons().stream()
                .map(acceptButton -> {
                    String targetActivityId = acceptButton.getTargetActivityId();

                    String transitionId = processBuilder.getTransitions().stream()
                            .filter(xpdlTransitionBuilder -> xpdlTransitionBuilder.getToActivityId().equals(targetActivityId)
                                    && xpdlTransitionBuilder.getFromActivityId().equals(activityModel.getId()))
                            .map(XpdlTransitionBuilder::getId)
                            .findFirst()
                            .orElse("");

                    return XpdlAcceptButtonBuilder.create(acceptButton.getId(), acceptButton.getName(), transitionId);
                })
                .toList();

        activityBuilder.withAcceptButtons(acceptButtonBuilders);
    }

    /**
     * Adds restrictions only when the activity has two or more flat incoming or outgoing
     * transitions. With two or more incoming, the join type is copied from the model. With two or
     * more outgoing, the split type comes from the first gateway this activity flows into, and all
     * outgoing ids are listed. Example: one incoming and three outgoing through an XOR gateway
     * gives only an XOR split with three refs.
     */
    private void appendTransitionRestrictions(ZippedProcess zippedProcess, XpdlProcessBuilder processBuilder, ZippedActivity zippedActivity, XpdlActivityBuilder activityBuilder) {
        Activity activityModel = zippedActivity.getModel();

        List<XpdlTransitionBuilder> incomingFlatTransitions = processBuilder.getTransitions().stream()
                .filter(transition -> transition.getToActivityId().equals(activityModel.getId()))
                .toList();

        List<XpdlTransitionBuilder> outcomingFlatTransitions = processBuilder.getTransitions().stream()
                .filter(transition -> transition.getFromActivityId().equals(activityModel.getId()))
                .toList();

        if (incomingFlatTransitions.size() < 2 && outcomingFlatTransitions.size() < 2) {
            return;
        }

        XpdlTransitionRestrictions transitionRestrictions = XpdlTransitionRestrictions.create();

        if (incomingFlatTransitions.size() >= 2) {
            transitionRestrictions.withJoinType(activityModel.getJoinType());
        }

        if (outcomingFlatTransitions.size() >= 2) {
            // Without a matching gateway the restrictions get no split type or refs but are still
            // attached.
            zippedProcess.getModel().getGateways().stream()
                    .filter(gateway -> zippedProcess.getModel().getTransitions().stream()
                            .anyMatch(transition -> transition.getSourceId().equals(activityModel.getId())
                                    && transition.getTargetId().equals(gateway.getId())))
                    .findFirst()
                    .ifPresent(gateway -> {

                        XpdlSplitType type = switch (gateway.getGatewayType()) {
                            case AND -> XpdlSplitType.AND;
                            case XOR -> XpdlSplitType.XOR;
                        };

                        transitionRestrictions.withSplitType(type)
                                .withTransitionRefs(outcomingFlatTransitions.stream()
                                        .map(XpdlTransitionBuilder::getId)
                                        .toList());
                    });
        }

        activityBuilder.withTransitionRestrictions(transitionRestrictions);
    }

    /**
     * Places one start point left of the starting activity and one end point right of each ending
     * activity. Example: a start at X 170 gives a start point at X 80; an ending activity at X 400
     * gives an end point at X 540.
     */
    private void appendProcessEnds(ZippedProcess zippedProcess, XpdlProcessBuilder processBuilder) {
        ZippedActivity zippedStartingActivity = getStartingZippedActivity(zippedProcess);
        List<ZippedActivity> endingZippedActivities = getEndingZippedActivities(zippedProcess);

        int processStartingPositionX = zippedStartingActivity.getElement().getX()
                - ACTIVITY_BLOCK_MARGIN
                - WORKFLOW_POINT_SIZE;
        // centres the workflow point vertically on the activity block
        int processStartingPositionY = zippedStartingActivity.getElement().getY() + (ACTIVITY_BLOCK_HEIGHT - WORKFLOW_POINT_SIZE) / 2;

        processBuilder.addWorkflowStart(XpdlWorkflowPointBuilder.create("uczestnik_1", zippedStartingActivity.getModel().getId(), processStartingPositionX, processStartingPositionY));

        for (ZippedActivity endingZippedActivity : endingZippedActivities) {
            int processEndingPositionX = endingZippedActivity.getElement().getX() + ACTIVITY_BLOCK_WIDTH + ACTIVITY_BLOCK_MARGIN;
            int processEndingPositionY = endingZippedActivity.getElement().getY() + (ACTIVITY_BLOCK_HEIGHT - WORKFLOW_POINT_SIZE) / 2;

            processBuilder.addWorkflowEnd(XpdlWorkflowPointBuilder.create("uczestnik_1", endingZippedActivity.getModel().getId(), processEndingPositionX, processEndingPositionY));
        }
    }

    /**
     * The starting activity is the first one that is never a transition target; orElseThrow throws
     * NoSuchElementException when every activity has an incoming transition or there are no
     * activities.
     */
    private ZippedActivity getStartingZippedActivity(ZippedProcess zippedProcess) {
        Set<String> transitionEndingActivityIds = zippedProcess.getModel().getTransitions().stream()
                .map(Transition::getTargetId)
                .collect(Collectors.toSet());

        return zippedProcess.getZippedActivities().stream()
                .filter(zippedActivity -> !transitionEndingActivityIds.contains(zippedActivity.getModel().getId()))
                .findFirst().orElseThrow();
    }

    /**
     * Ending activities are those never used as a transition source; an activity that only flows
     * into a gateway still counts as a source and is excluded. The list may be empty.
     */
    private List<ZippedActivity> getEndingZippedActivities(ZippedProcess zippedProcess) {
        Set<String> transitionStartingActivityIds = zippedProcess.getModel().getTransitions().stream()
                .map(Transition::getSourceId)
                .collect(Collectors.toSet());

        return zippedProcess.getZippedActivities().stream()
                .filter(zippedActivity -> !transitionStartingActivityIds.contains(zippedActivity.getModel().getId()))
                .toList();
    }

    private Set<String> getAllGatewayIds(ZippedProcess zippedProcess) {
        return zippedProcess.getModel().getGateways().stream()
                .map(Gateway::getId)
                .collect(Collectors.toSet());
    }

    /**
     * Package-private, so callers outside the package go through the static buildBy.
     */
    XpdlBuilderService() {
    }

    /**
     * Replaces the random UUID source for attachment directory ids; only processes built after the
     * call are affected.
     */
    void setAttachmentDirectoryIdGenerator(Supplier<String> attachmentDirectoryIdGenerator) {
        this.attachmentDirectoryIdGenerator = attachmentDirectoryIdGenerator;
    }
}
