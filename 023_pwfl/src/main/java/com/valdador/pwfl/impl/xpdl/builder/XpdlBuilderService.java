/*
 * Turns a ZippedPackage, which holds a process model together with its diagram elements, into one
 * XPDL document string built through the Xpdl*Builder chain. For each process, appendProcess first
 * shifts activity X coordinates so there is room on the left for start points, then adds
 * participants, variables, transitions flattened past gateways, extra "Forward"/"End" route
 * activities, the real activities, and finally the process start and end points. The
 * addedStartRoutes and addedStopRoutes lists are shared state: appendStartAndStopRoutes fills them
 * and appendProcessEnds reads them. Transitions must be added before activities, because accept
 * buttons and transition restrictions look up the ids of transitions already added.
 */
package com.valdador.pwfl.impl.xpdl.builder;

import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Package;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.Variable;
import com.valdador.pwfl.api.workflow.process.map.VariableRef;
import com.valdador.pwfl.api.workflow.process.map.WorkflowPoint;
import com.valdador.pwfl.api.workflow.process.map.element.ActivityElement;
import com.valdador.pwfl.api.workflow.process.map.transition.Gateway;
import com.valdador.pwfl.api.workflow.process.map.transition.Transition;
import com.valdador.pwfl.api.workflow.process.map.zipped.ZippedActivity;
import com.valdador.pwfl.api.workflow.process.map.zipped.ZippedPackage;
import com.valdador.pwfl.api.workflow.process.map.zipped.ZippedProcess;
import com.valdador.pwfl.api.workflow.process.map.zipped.ZippedRole;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Serwis tworzący model procesu w formacie XPDL (JaWE). Wejściowym modelem jest {@link ZippedPackage} - obiekt
 * powiązany z elementami graficznymi procesu, takimi jak położenie, co ułatwia pozycjonowanie węzłów.
 * <p>
 * Bramki nie trafiają do pliku .xpdl - przejścia prowadzące przez bramki są spłaszczane do bezpośrednich przejść
 * pomiędzy aktywnościami. Starty i zakończenia procesu są w razie potrzeby podpinane przez dodatkowe routy.
 */
public class XpdlBuilderService {

    /**
     * Layout sizes in diagram coordinates; X and Y of a block mean its top-left corner, so a
     * 60-high block and a 40-size point are centred by moving the point (60 - 40) / 2 = 10 down.
     */
    private static final int ACTIVITY_BLOCK_WIDTH = 90;
    private static final int ACTIVITY_BLOCK_HEIGHT = 60;
    private static final int ACTIVITY_BLOCK_MARGIN = 50;
    private static final int WORKFLOW_POINT_SIZE = 40;
    private static final int PARTICIPANT_LABEL_OFFSET = 30;
    /**
     * Lowest X allowed for a start route, a start activity or an end activity after shifting; 170
     * leaves 170 - 50 - 40 = 80 for the start point placed to the left of it.
     */
    private static final int MINIMUM_MARGIN_FOR_PROCESS_START = 170;
    /**
     * Id prefixes for routes that no explicit start or stop point asks for; the connected activity
     * id is appended.
     */
    private static final String SYNTHETIC_START_ROUTE_PREFIX = "start_route_";
    private static final String SYNTHETIC_STOP_ROUTE_PREFIX = "stop_route_";
    /**
     * Routes added for the process currently being built; cleared at the start of each process and
     * read when placing start and end points.
     */
    private final List<AddedRoute> addedStartRoutes = new ArrayList<>();
    private final List<AddedRoute> addedStopRoutes = new ArrayList<>();
    /**
     * Supplies a new attachment directory id for each process; replaceable through the
     * package-private setter.
     */
    private Supplier<String> attachmentDirectoryIdGenerator =
            () -> UUID.randomUUID().toString();

    /**
     * Uses a fresh instance for each call, so the route lists of separate calls are never shared,
     * and stamps everything with the current time.
     */
    public static String buildBy(ZippedPackage pkg) {
        var xpdlBuilderService = new XpdlBuilderService();
        return xpdlBuilderService.buildBy(pkg, LocalDateTime.now());
    }

    /**
     * The same timestamp is used for the package header, each process and the creation and
     * modification dates of every variable.
     */
    String buildBy(ZippedPackage zippedPackage, LocalDateTime createdTimestamp) {
        Package pkg = zippedPackage.getModel();
        // Package header: id and name from the model, a fixed author string and the given creation
        // time.
        var xpdlBuilder =
                new XpdlBuilder().withPackageId(pkg.getId()).withPackageName(pkg.getName()).withAuthor("Acme").withCreated(
                        createdTimestamp);

        for (ZippedProcess zippedProcess : zippedPackage.getZippedProcesses()) {
            appendProcess(createdTimestamp, zippedProcess, xpdlBuilder);
        }

        return xpdlBuilder.build();
    }

    private void appendProcess(LocalDateTime createdTimestamp, ZippedProcess zippedProcess,
            XpdlBuilder xpdlBuilder) {
        // Without clearing, routes from the previous process would get start and end points in
        // this one.
        addedStartRoutes.clear();
        addedStopRoutes.clear();
        // Must run before anything reads coordinates, because routes and workflow points are
        // placed relative to the shifted activity X values.
        offsetElementsIfNecessary(zippedProcess);
        Process process = zippedProcess.getModel();
        var processBuilder = XpdlProcessBuilder.create(process.getId(), process.getName()).withCreated(
                createdTimestamp).withAttachmentDirectory(attachmentDirectoryIdGenerator.get());
        appendParticipants(zippedProcess, processBuilder);
        xpdlBuilder.addProcess(processBuilder);

        appendVariables(createdTimestamp, zippedProcess, processBuilder);
        // Transitions go before routes, because route transitions are numbered from the current
        // transition count; with 5 flattened transitions the first route transition is
        // "transition-6".
        appendTransitions(zippedProcess, processBuilder);
        appendStartAndStopRoutes(zippedProcess, processBuilder);
        // Activities come after all transitions, including route transitions, because accept
        // buttons and transition restrictions search the builder's transitions.
        appendActivities(zippedProcess, processBuilder);

        // Runs last because it reads the route lists filled by appendStartAndStopRoutes.
        appendProcessEnds(zippedProcess, processBuilder);
    }

    private void appendParticipants(ZippedProcess zippedProcess, XpdlProcessBuilder processBuilder) {
        List<ZippedRole> zippedRoles = zippedProcess.getZippedRoles();

        // With no roles, a single default participant is added, using the same id that
        // resolvePerformerId falls back to.
        if (zippedRoles.isEmpty()) {
            processBuilder.addParticipant(XpdlParticipantBuilder.create("uczestnik_1", "Uczestnik 1"));
            return;
        }

        for (ZippedRole zippedRole : zippedRoles) {
            // Each lane keeps the height of its diagram element.
            processBuilder.addParticipant(
                    XpdlParticipantBuilder.create(zippedRole.getModel().getId(), zippedRole.getModel().getName()).withHeight(
                            zippedRole.getElement().getHeight()));
        }
    }

    /**
     * Przesuwa wszystkie aktywności w prawo tak, aby żadna nie miała ujemnej współrzędnej X oraz aby przed startem
     * (lub dodanym przed nim routem) i przed zakończeniami zostało miejsce na punkty startu i zakończenia procesu.
     * Współrzędne bloków dotyczą ich lewego górnego rogu.
     */
    private void offsetElementsIfNecessary(ZippedProcess zippedProcess) {
        // When the process has no activities, this lookup ends in leftmostZippedActivity and
        // throws NoSuchElementException.
        ZippedActivity start = getStartingZippedActivity(zippedProcess);
        List<ZippedActivity> ends = getEndingZippedActivities(zippedProcess);

        // The leftmost activity among those connected to explicit start points; with none, the X
        // of the inferred start activity.
        int startX = resolveConnectedActivities(zippedProcess, zippedProcess.getModel().getStarts()).stream().mapToInt(
                zippedActivity -> zippedActivity.getElement().getX()).min().orElse(start.getElement().getX());

        // When a route will be put before the start, it is the route's left edge that needs the
        // margin, 140 to the left of the activity.
        if (needsStartRoute(zippedProcess, start)) {
            startX = startRouteX(startX);
        }

        int minX = zippedProcess.getZippedActivities().stream().mapToInt(
                zippedActivity -> zippedActivity.getElement().getX()).min().orElse(0);

        // With no end activities, Integer.MAX_VALUE makes offsetForEnds strongly negative without
        // overflow, so it never decides the offset.
        int minEndX = ends.stream().mapToInt(endActivity -> endActivity.getElement().getX()).min().orElse(Integer.MAX_VALUE);

        int offsetForRegular = -minX;
        int offsetForStart = MINIMUM_MARGIN_FOR_PROCESS_START - startX;
        int offsetForEnds = MINIMUM_MARGIN_FOR_PROCESS_START - minEndX;

        // The largest required shift, never negative. Example: a start at X 20 with incoming
        // transitions and an end at 400 give startX -120, offsets -20, 290 and -230, so every
        // activity moves by 290; the start lands at 310, its route at 170 and its start point at
        // 80.
        int offsetX = Math.max(0, Math.max(offsetForRegular, Math.max(offsetForStart, offsetForEnds)));

        if (offsetX == 0) {
            return;
        }

        // Only activities are moved, and all by the same amount, so their relative layout is kept;
        // the input elements themselves are changed.
        for (ZippedActivity zippedActivity : zippedProcess.getZippedActivities()) {
            ActivityElement el = zippedActivity.getElement();
            el.setX(el.getX() + offsetX);
        }
    }

    private void appendVariables(LocalDateTime createdTimestamp, ZippedProcess zippedProcess,
            XpdlProcessBuilder processBuilder) {
        XpdlVariableBuilder variableBuilder;

        for (Variable variable : zippedProcess.getModel().getVariables()) {
            // The switch expression covers every variable type; a new type needs its own case here
            // to compile.
            variableBuilder = switch (variable.getType()) {
                case STRING -> XpdlVariableBuilder.createString(variable.getId(), variable.getName());
                case INTEGER -> XpdlVariableBuilder.createInteger(variable.getId(), variable.getName());
                case FLOAT -> XpdlVariableBuilder.createFloat(variable.getId(), variable.getName());
                case BOOLEAN -> XpdlVariableBuilder.createBoolean(variable.getId(), variable.getName());
                case DATE -> XpdlVariableBuilder.createDate(variable.getId(), variable.getName());
                case DATE_TIME -> XpdlVariableBuilder.createDateTime(variable.getId(), variable.getName());
            };

            variableBuilder = variableBuilder.withCreationDate(createdTimestamp).withModificationDate(createdTimestamp);

            processBuilder.addVariable(variableBuilder);
        }
    }

    /**
     * W modelu procesu warunki znajdują się na przejściach wychodzących z bramek. Przejście z aktywności do bramki
     * zastępowane jest bezpośrednimi przejściami z tej aktywności do celów bramki, z przeniesionymi warunkami.
     * Przejścia wychodzące z bramek są pomijane.
     */
    private void appendTransitions(ZippedProcess zippedProcess, XpdlProcessBuilder processBuilder) {
        Set<String> allGatewayIds = getAllGatewayIds(zippedProcess);
        Collection<Transition> transitions = zippedProcess.getModel().getTransitions();
        // One counter numbers both branches, so ids run "transition-1", "transition-2", … in the
        // order the transitions are met.
        int newTransitionId = 1;

        for (Transition transition : transitions) {
            String sourceId = transition.getSourceId();
            String targetId = transition.getTargetId();

            // A transition into a gateway is replaced by one transition per gateway exit. If the
            // source is not an activity, for example one gateway feeding another, orElseThrow
            // throws NoSuchElementException.
            if (allGatewayIds.contains(targetId)) {
                ZippedActivity sourceZippedActivity = zippedProcess.getZippedActivities().stream().filter(
                        zippedActivity -> zippedActivity.getModel().getId().equals(sourceId)).findFirst().orElseThrow();

                List<Transition> gatewayTransitions = zippedProcess.getModel().getTransitions().stream().filter(
                        innerTransition -> innerTransition.getSourceId().equals(targetId)).toList();

                for (Transition gatewayTransition : gatewayTransitions) {
                    String targetActivityId = gatewayTransition.getTargetId();
                    // A missing condition gives null text. The condition is rendered against the
                    // source activity, because after flattening it sits on a transition leaving
                    // that activity. Example: A→G, G→B with condition c and G→C give A→B carrying
                    // c's text and A→C with none.
                    String conditionText = Optional.ofNullable(gatewayTransition.getCondition()).flatMap(
                            condition -> condition.toConditionText(zippedProcess.getModel(), sourceZippedActivity.getModel())).orElse(
                            null);

                    XpdlTransitionBuilder flatTransitionBuilder =
                            XpdlTransitionBuilder.create("transition-" + newTransitionId, sourceId,
                                    targetActivityId).withConditionText(conditionText);
                    newTransitionId++;

                    processBuilder.addTransition(flatTransitionBuilder);
                }
            }

            else if (!allGatewayIds.contains(sourceId)) {
                XpdlTransitionBuilder flatTransitionBuilder =
                        XpdlTransitionBuilder.create("transition-" + newTransitionId, sourceId, targetId);
                newTransitionId++;

                processBuilder.addTransition(flatTransitionBuilder);
            }
        }
    }

    private void appendActivities(ZippedProcess zippedProcess, XpdlProcessBuilder processBuilder) {
        Collection<ZippedActivity> zippedActivities = zippedProcess.getZippedActivities();
        XpdlActivityBuilder activityBuilder;
        String performerId;

        for (ZippedActivity zippedActivity : zippedActivities) {
            Activity activityModel = zippedActivity.getModel();
            ActivityElement activityElement = zippedActivity.getElement();

            performerId = resolvePerformerId(activityModel, zippedProcess.getModel());

            // Variable references are ordered by their position field before being written.
            activityBuilder = XpdlActivityBuilder.create(activityModel.getId(), activityModel.getName(), performerId,
                    activityElement.getX(), activityElement.getY()).withVariables(activityModel.getVariableRefs().stream().sorted(
                    Comparator.comparing(VariableRef::getPosition)).map(
                    variableRef -> XpdlVariableRefBuilder.create(variableRef.getId(), variableRef.getType())).toList());

            appendAcceptButtons(processBuilder, zippedActivity, activityBuilder);
            appendTransitionRestrictions(zippedProcess, processBuilder, zippedActivity, activityBuilder);

            processBuilder.addActivity(activityBuilder);
        }
    }

    private void appendAcceptButtons(XpdlProcessBuilder processBuilder, ZippedActivity zippedActivity,
            XpdlActivityBuilder activityBuilder) {
        Activity activityModel = zippedActivity.getModel();
        // Each button is linked to the first flattened transition from this activity to the
        // button's target, so a target behind a gateway still matches. When no such transition
        // exists, the id is an empty string.
        List<XpdlAcceptButtonBuilder> acceptButtonBuilders = activityModel.getAcceptButtons().stream().map(
                acceptButton -> {
                    String targetActivityId = acceptButton.getTargetActivityId();
                    String transitionId = processBuilder.getTransitions().stream().filter(
                                    xpdlTransitionBuilder -> xpdlTransitionBuilder.getToActivityId().equals(targetActivityId) &&
                                            xpdlTransitionBuilder.getFromActivityId().equals(
                                                    activityModel.getId())).map(XpdlTransitionBuilder::getId).findFirst().orElse(
                                    "");

                    return XpdlAcceptButtonBuilder.create(acceptButton.getId(), acceptButton.getName(), transitionId);
                }).toList();

        activityBuilder.withAcceptButtons(acceptButtonBuilders);
    }

    private void appendTransitionRestrictions(ZippedProcess zippedProcess, XpdlProcessBuilder processBuilder,
            ZippedActivity zippedActivity, XpdlActivityBuilder activityBuilder) {
        Activity activityModel = zippedActivity.getModel();
        List<XpdlTransitionBuilder> incomingFlatTransitions =
                processBuilder.getTransitions().stream().filter(
                transition -> transition.getToActivityId().equals(activityModel.getId())).toList();
        List<XpdlTransitionBuilder> outcomingFlatTransitions =
                processBuilder.getTransitions().stream().filter(
                        transition -> transition.getFromActivityId().equals(activityModel.getId())).toList();

        // Restrictions are written only for an activity with at least two incoming or two outgoing
        // flattened transitions; route transitions count, because they are already in the builder.
        if (incomingFlatTransitions.size() < 2 && outcomingFlatTransitions.size() < 2) {
            return;
        }

        var transitionRestrictions = XpdlTransitionRestrictions.create();

        if (incomingFlatTransitions.size() >= 2) {
            transitionRestrictions.withJoinType(activityModel.getJoinType());
        }

        if (outcomingFlatTransitions.size() >= 2) {
            // The split type comes from the first gateway this activity feeds in the model. When
            // the activity has several outgoing transitions but feeds no gateway, the restrictions
            // carry no split type or transition refs.
            zippedProcess.getModel().getGateways().stream().filter(
                    gateway -> zippedProcess.getModel().getTransitions().stream().anyMatch(
                            transition -> transition.getSourceId().equals(activityModel.getId()) &&
                                    transition.getTargetId().equals(gateway.getId()))).findFirst().ifPresent(gateway -> {
                // The switch covers both gateway types, AND and XOR.
                final XpdlSplitType type = switch (gateway.getGatewayType()) {
                    case AND -> XpdlSplitType.AND;
                    case XOR -> XpdlSplitType.XOR;
                };

                // The refs list every outgoing flattened transition of the activity, including one
                // into a stop route.
                transitionRestrictions.withSplitType(type).withTransitionRefs(
                        outcomingFlatTransitions.stream().map(XpdlTransitionBuilder::getId).toList());
            });
        }

        // Attached even when only a join type was set.
        activityBuilder.withTransitionRestrictions(transitionRestrictions);
    }

    private void appendStartAndStopRoutes(ZippedProcess zippedProcess, XpdlProcessBuilder processBuilder) {
        Process process = zippedProcess.getModel();
        int newTransitionId = processBuilder.getTransitions().size() + 1;

        // Each explicit start point whose activity id resolves gets its own "Forward" route;
        // points with a null or unknown activity id are skipped.
        for (WorkflowPoint start : process.getStarts()) {
            ZippedActivity target = findZippedActivity(zippedProcess, start.getConnectingActivityId());

            if (target == null) {
                continue;
            }

            newTransitionId = addStartRoute(processBuilder, process, target, start.getId(), newTransitionId);
        }

        // With no explicit start, a route is added only when the inferred start activity is itself
        // the target of a transition; otherwise the process start is attached directly to the
        // activity in appendProcessEnds.
        if (addedStartRoutes.isEmpty()) {
            ZippedActivity startActivity = getStartingZippedActivity(zippedProcess);

            if (hasIncomingTransitions(zippedProcess, startActivity.getModel().getId())) {
                String routeId = SYNTHETIC_START_ROUTE_PREFIX + startActivity.getModel().getId();
                newTransitionId = addStartRoute(processBuilder, process, startActivity, routeId, newTransitionId);
            }
        }

        for (WorkflowPoint stop : process.getStops()) {
            ZippedActivity source = findZippedActivity(zippedProcess, stop.getConnectingActivityId());

            if (source == null) {
                continue;
            }

            newTransitionId = addStopRoute(processBuilder, process, source, stop.getId(), newTransitionId);
        }

        if (addedStopRoutes.isEmpty()) {
            List<ZippedActivity> endingActivities = getInferredEndingZippedActivities(zippedProcess);

            // A synthetic stop route is needed only when every activity has an outgoing
            // transition, as in a cycle; it is attached to the rightmost activity. The returned id
            // is unused, since no transition is numbered after it.
            if (endingActivities.isEmpty() && !zippedProcess.getZippedActivities().isEmpty()) {
                ZippedActivity stopActivity = rightmostZippedActivity(zippedProcess);
                String routeId = SYNTHETIC_STOP_ROUTE_PREFIX + stopActivity.getModel().getId();
                addStopRoute(processBuilder, process, stopActivity, routeId, newTransitionId);
            }
        }
    }

    /**
     * Puts the route 140 to the left of its target at the same Y, links route→target, records the
     * pair and returns the next free transition number.
     */
    private int addStartRoute(XpdlProcessBuilder processBuilder, Process process, ZippedActivity target,
            String routeId, int newTransitionId) {
        String performerId = resolvePerformerId(target.getModel(), process);
        int routeX = startRouteX(target.getElement().getX());
        int routeY = target.getElement().getY();

        processBuilder.addActivity(XpdlActivityBuilder.createRoute(routeId, "Forward", performerId, routeX, routeY));
        processBuilder.addTransition(XpdlTransitionBuilder.create("transition-" + newTransitionId, routeId,
                target.getModel().getId()));

        addedStartRoutes.add(new AddedRoute(routeId, target));
        return newTransitionId + 1;
    }

    /**
     * Mirror of addStartRoute: the route sits 140 to the right of the source, linked source→route.
     */
    private int addStopRoute(XpdlProcessBuilder processBuilder, Process process, ZippedActivity source,
            String routeId, int newTransitionId) {
        String performerId = resolvePerformerId(source.getModel(), process);
        int routeX = stopRouteX(source.getElement().getX());
        int routeY = source.getElement().getY();

        processBuilder.addActivity(XpdlActivityBuilder.createRoute(routeId, "End", performerId, routeX, routeY));
        processBuilder.addTransition(XpdlTransitionBuilder.create("transition-" + newTransitionId,
                source.getModel().getId(), routeId));

        addedStopRoutes.add(new AddedRoute(routeId, source));
        return newTransitionId + 1;
    }

    /**
     * Falls back from the activity's own role to the process's first role, then to the default
     * participant id created in appendParticipants.
     */
    private String resolvePerformerId(Activity activity, Process process) {
        if (activity.getRole() != null) {
            return activity.getRole().getId();
        }

        if (!process.getRoles().isEmpty()) {
            return process.getRoles().get(0).getId();
        }

        return "uczestnik_1";
    }

    private void appendProcessEnds(ZippedProcess zippedProcess, XpdlProcessBuilder processBuilder) {
        Process process = zippedProcess.getModel();

        // Each start route gets its own start point, 90 left of the route and centred vertically.
        // The route X is recomputed from the target and matches addStartRoute, because positions
        // do not change after the shift.
        if (!addedStartRoutes.isEmpty()) {
            for (AddedRoute startRoute : addedStartRoutes) {
                ZippedActivity target = startRoute.connectedActivity();
                int routeX = startRouteX(target.getElement().getX());
                int routeY = target.getElement().getY();
                int processStartingPositionX = routeX - ACTIVITY_BLOCK_MARGIN - WORKFLOW_POINT_SIZE;
                int processStartingPositionY = routeY + (ACTIVITY_BLOCK_HEIGHT - WORKFLOW_POINT_SIZE) / 2;

                processBuilder.addWorkflowStart(XpdlWorkflowPointBuilder.create(
                        resolvePerformerId(target.getModel(), process), startRoute.routeId(),
                        processStartingPositionX, processStartingPositionY));
            }
        } else {
            // Without routes there is a single start point, to the left of the start activity.
            ZippedActivity zippedStartingActivity = getStartingZippedActivity(zippedProcess);
            int processStartingPositionX = zippedStartingActivity.getElement().getX() - ACTIVITY_BLOCK_MARGIN -
                    WORKFLOW_POINT_SIZE;
            int processStartingPositionY =
                    zippedStartingActivity.getElement().getY() + (ACTIVITY_BLOCK_HEIGHT - WORKFLOW_POINT_SIZE) / 2;

            processBuilder.addWorkflowStart(XpdlWorkflowPointBuilder.create(
                    resolvePerformerId(zippedStartingActivity.getModel(), process),
                    zippedStartingActivity.getModel().getId(), processStartingPositionX, processStartingPositionY));
        }

        if (!addedStopRoutes.isEmpty()) {
            for (AddedRoute stopRoute : addedStopRoutes) {
                ZippedActivity source = stopRoute.connectedActivity();
                int routeX = stopRouteX(source.getElement().getX());
                int routeY = source.getElement().getY();
                // The end point sits 140 right of the route's left edge, past the 90-wide block
                // and the 50 margin.
                int processEndingPositionX = routeX + ACTIVITY_BLOCK_WIDTH + ACTIVITY_BLOCK_MARGIN;
                int processEndingPositionY = routeY + (ACTIVITY_BLOCK_HEIGHT - WORKFLOW_POINT_SIZE) / 2;

                processBuilder.addWorkflowEnd(XpdlWorkflowPointBuilder.create(resolvePerformerId(source.getModel(), process),
                        stopRoute.routeId(), processEndingPositionX, processEndingPositionY));
            }
        } else {
            // Here no stop point resolved to an activity, since each one that does adds a route,
            // so these are the activities with no outgoing transition.
            for (ZippedActivity endingZippedActivity : getEndingZippedActivities(zippedProcess)) {
                int processEndingPositionX = endingZippedActivity.getElement().getX() + ACTIVITY_BLOCK_WIDTH + ACTIVITY_BLOCK_MARGIN;
                int processEndingPositionY =
                        endingZippedActivity.getElement().getY() + (ACTIVITY_BLOCK_HEIGHT - WORKFLOW_POINT_SIZE) / 2;

                processBuilder.addWorkflowEnd(
                        XpdlWorkflowPointBuilder.create(resolvePerformerId(endingZippedActivity.getModel(), process),
                                endingZippedActivity.getModel().getId(), processEndingPositionX, processEndingPositionY));
            }
        }
    }

    /**
     * The first activity connected to an explicit start point, otherwise the inferred one.
     */
    private ZippedActivity getStartingZippedActivity(ZippedProcess zippedProcess) {
        List<ZippedActivity> fromStarts = resolveConnectedActivities(zippedProcess, zippedProcess.getModel().getStarts());

        if (!fromStarts.isEmpty()) {
            return fromStarts.get(0);
        }

        return getInferredStartingZippedActivity(zippedProcess);
    }

    /**
     * All activities connected to explicit stop points, otherwise the inferred ones.
     */
    private List<ZippedActivity> getEndingZippedActivities(ZippedProcess zippedProcess) {
        List<ZippedActivity> fromStops = resolveConnectedActivities(zippedProcess, zippedProcess.getModel().getStops());

        if (!fromStops.isEmpty()) {
            return fromStops;
        }

        return getInferredEndingZippedActivities(zippedProcess);
    }

    /**
     * Targets include transitions leaving gateways, so an activity reached only through a gateway
     * still counts as having incoming transitions.
     */
    private ZippedActivity getInferredStartingZippedActivity(ZippedProcess zippedProcess) {
        Set<String> transitionEndingActivityIds =
                zippedProcess.getModel().getTransitions().stream().map(Transition::getTargetId).collect(
                Collectors.toSet());

        // The first activity, in collection order, that no transition targets. When every activity
        // is a target, the leftmost one is used.
        return zippedProcess.getZippedActivities().stream().filter(
                zippedActivity -> !transitionEndingActivityIds.contains(zippedActivity.getModel().getId())).findFirst().orElseGet(
                () -> leftmostZippedActivity(zippedProcess));
    }

    /**
     * Makes the same decision as appendStartAndStopRoutes, so the shift reserves room for exactly
     * the routes that are added later.
     */
    private boolean needsStartRoute(ZippedProcess zippedProcess, ZippedActivity start) {
        return !resolveConnectedActivities(zippedProcess, zippedProcess.getModel().getStarts()).isEmpty() ||
                hasIncomingTransitions(zippedProcess, start.getModel().getId());
    }

    private boolean hasIncomingTransitions(ZippedProcess zippedProcess, String activityId) {
        // Calling equals on activityId means a transition with a null target simply does not
        // match.
        return zippedProcess.getModel().getTransitions().stream().anyMatch(
                transition -> activityId.equals(transition.getTargetId()));
    }

    private ZippedActivity leftmostZippedActivity(ZippedProcess zippedProcess) {
        // Throws NoSuchElementException when the process has no activities.
        return zippedProcess.getZippedActivities().stream().min(
                Comparator.comparingInt(zippedActivity -> zippedActivity.getElement().getX())).orElseThrow();
    }

    private ZippedActivity rightmostZippedActivity(ZippedProcess zippedProcess) {
        return zippedProcess.getZippedActivities().stream().max(
                Comparator.comparingInt(zippedActivity -> zippedActivity.getElement().getX())).orElseThrow();
    }

    /**
     * A transition into a gateway counts as outgoing, so an activity that ends in a gateway is not
     * an end.
     */
    private List<ZippedActivity> getInferredEndingZippedActivities(ZippedProcess zippedProcess) {
        Set<String> transitionStartingActivityIds =
                zippedProcess.getModel().getTransitions().stream().map(Transition::getSourceId).collect(
                Collectors.toSet());

        return zippedProcess.getZippedActivities().stream().filter(
                zippedActivity -> !transitionStartingActivityIds.contains(zippedActivity.getModel().getId())).toList();
    }

    private List<ZippedActivity> resolveConnectedActivities(ZippedProcess zippedProcess,
            List<WorkflowPoint> points) {
        // Keeps the order of the points and drops those that do not resolve; two points on the
        // same activity yield it twice.
        return points.stream().map(
                point -> findZippedActivity(zippedProcess, point.getConnectingActivityId())).filter(Objects::nonNull).toList();
    }

    /**
     * Returns null both for a null id and for an id with no matching activity.
     */
    private ZippedActivity findZippedActivity(ZippedProcess zippedProcess, String activityId) {
        if (activityId == null) {
            return null;
        }

        return zippedProcess.getZippedActivities().stream().filter(
                zippedActivity -> zippedActivity.getModel().getId().equals(activityId)).findFirst().orElse(null);
    }

    /**
     * Example: an activity at X 310 gets its start route at 310 - 90 - 50 = 170.
     */
    private int startRouteX(int activityX) {
        return activityX - ACTIVITY_BLOCK_WIDTH - ACTIVITY_BLOCK_MARGIN;
    }

    /**
     * Example: an activity at X 400 gets its stop route at 400 + 90 + 50 = 540.
     */
    private int stopRouteX(int activityX) {
        return activityX + ACTIVITY_BLOCK_WIDTH + ACTIVITY_BLOCK_MARGIN;
    }

    private Set<String> getAllGatewayIds(ZippedProcess zippedProcess) {
        Collection<Gateway> allGateways = zippedProcess.getModel().getGateways();
        return allGateways.stream().map(Gateway::getId).collect(Collectors.toSet());
    }

    /**
     * Package-private, so code outside the package goes through the static buildBy.
     */
    XpdlBuilderService() {}

    /**
     * Lets code in the same package replace the random UUID source with a predictable one.
     */
    void setAttachmentDirectoryIdGenerator(Supplier<String> attachmentDirectoryIdGenerator) {
        this.attachmentDirectoryIdGenerator = attachmentDirectoryIdGenerator;
    }

    /**
     * Pairs a route id with the activity it links to, so the start or end point can be placed
     * relative to that activity.
     */
    private record AddedRoute(String routeId, ZippedActivity connectedActivity) {}
}
