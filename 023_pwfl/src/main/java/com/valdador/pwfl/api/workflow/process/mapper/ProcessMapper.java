/*
 * Converts a process map between its domain model and its DTO form in both directions, with one
 * field-by-field overload per element type. toDto walks the Process top-down, turns every null
 * collection into an empty list and stamps the API version. toProcess creates a new Process from
 * id and name, then maps each DTO list and appends it to that process's own collections.
 * Conditions are mapped recursively both ways, and the only field is a constant, so calls share no
 * mutable state.
 */
package com.valdador.pwfl.api.workflow.process.mapper;

import com.valdador.pwfl.api.workflow.process.dto.map.AcceptButtonDto;
import com.valdador.pwfl.api.workflow.process.dto.map.ActivityDto;
import com.valdador.pwfl.api.workflow.process.dto.map.GatewayDto;
import com.valdador.pwfl.api.workflow.process.dto.map.ProcessDto;
import com.valdador.pwfl.api.workflow.process.dto.map.RoleDto;
import com.valdador.pwfl.api.workflow.process.dto.map.RoleRefDto;
import com.valdador.pwfl.api.workflow.process.dto.map.TransitionDto;
import com.valdador.pwfl.api.workflow.process.dto.map.VariableDto;
import com.valdador.pwfl.api.workflow.process.dto.map.VariableRefDto;
import com.valdador.pwfl.api.workflow.process.dto.map.WorkflowPointDto;
import com.valdador.pwfl.api.workflow.process.dto.map.condition.ButtonConditionDto;
import com.valdador.pwfl.api.workflow.process.dto.map.condition.ConditionDto;
import com.valdador.pwfl.api.workflow.process.dto.map.condition.GroupConditionDto;
import com.valdador.pwfl.api.workflow.process.dto.map.condition.SimpleConditionDto;
import com.valdador.pwfl.api.workflow.process.map.AcceptButton;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.Role;
import com.valdador.pwfl.api.workflow.process.map.RoleRef;
import com.valdador.pwfl.api.workflow.process.map.Variable;
import com.valdador.pwfl.api.workflow.process.map.VariableRef;
import com.valdador.pwfl.api.workflow.process.map.WorkflowPoint;
import com.valdador.pwfl.api.workflow.process.map.transition.Gateway;
import com.valdador.pwfl.api.workflow.process.map.transition.Transition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.ButtonCondition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.Condition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.GroupCondition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.SimpleCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ProcessMapper {

    /**
     * Written into every ProcessDto produced by toDto; toProcess never reads it back.
     */
    private static final Integer API_VERSION = 1;

    // PROCESS MODEL -> DTO
    public ProcessDto toDto(Process process) {
        // A null collection maps to an empty list, so the DTO never carries null lists;
        // Stream.toList makes each resulting list unmodifiable.
        List<ActivityDto> activities = Optional.ofNullable(process.getActivities())
                .orElseGet(ArrayList::new)
                .stream().map(this::toDto).toList();

        List<TransitionDto> transitions = Optional.ofNullable(process.getTransitions())
                .orElseGet(ArrayList::new)
                .stream().map(this::toDto).toList();

        List<VariableDto> variables = Optional.ofNullable(process.getVariables())
                .orElseGet(ArrayList::new)
                .stream().map(this::toDto).toList();

        List<GatewayDto> gateways = Optional.ofNullable(process.getGateways())
                .orElseGet(ArrayList::new)
                .stream().map(this::toDto).toList();

        List<RoleDto> roles = Optional.ofNullable(process.getRoles())
                .orElseGet(ArrayList::new)
                .stream().map(this::toDto).toList();

        List<WorkflowPointDto> starts = Optional.ofNullable(process.getStarts())
                .orElseGet(ArrayList::new)
                .stream().map(this::toDto).toList();

        List<WorkflowPointDto> stops = Optional.ofNullable(process.getStops())
                .orElseGet(ArrayList::new)
                .stream().map(this::toDto).toList();

        return ProcessDto.builder()
                .id(process.getId())
                .name(process.getName())
                .activities(activities)
                .transitions(transitions)
                .variables(variables)
                .gateways(gateways)
                .roles(roles)
                .starts(starts)
                .stops(stops)
                .apiVersion(API_VERSION)
                .build();
    }

    /**
     * Null variable-ref or button lists on the activity also become empty lists in the DTO.
     */
    private ActivityDto toDto(Activity activity) {
        List<VariableRefDto> variableRefs = Optional.ofNullable(activity.getVariableRefs())
                .orElseGet(ArrayList::new)
                .stream().map(this::toDto).toList();

        List<AcceptButtonDto> buttons = Optional.ofNullable(activity.getAcceptButtons())
                .orElseGet(ArrayList::new)
                .stream().map(this::toDto).toList();

        // The role goes through the toDto overload matching getRole's type, and every such
        // overload reads the id directly, so each activity needs a role at this point.
        return ActivityDto.builder()
                .id(activity.getId())
                .name(activity.getName())
                .joinType(activity.getJoinType())
                .variableRefs(variableRefs)
                .acceptButtons(buttons)
                .role(toDto(activity.getRole()))
                .build();
    }

    /**
     * The condition goes through the recursive condition mapper, so a transition without a
     * condition gets a null condition in its DTO.
     */
    private TransitionDto toDto(Transition transition) {
        return TransitionDto.builder()
                .id(transition.getId())
                .sourceId(transition.getSourceId())
                .targetId(transition.getTargetId())
                .condition(toDto(transition.getCondition()))
                .build();
    }

    /**
     * Dispatches on the runtime type: button and simple conditions copy their fields, and a group
     * maps each child back through this method, so nesting depth is kept. For example, a group
     * holding a simple condition and then a button condition becomes a GroupConditionDto holding a
     * SimpleConditionDto and a ButtonConditionDto, in that order.
     */
    private ConditionDto toDto(Condition condition) {
        if (condition == null) {
            return null;
        }
        if (condition instanceof ButtonCondition buttonCondition) {
            return new ButtonConditionDto(buttonCondition.getAcceptButtonId());
        } else if (condition instanceof SimpleCondition simpleCondition) {
            return new SimpleConditionDto(
                    simpleCondition.getVariableId(),
                    simpleCondition.getOperator(),
                    simpleCondition.getValue());
        } else if (condition instanceof GroupCondition groupCondition) {
            // A null child inside a group comes out as a null child here, because the null check
            // at the top returns null for it.
            return new GroupConditionDto(
                    groupCondition.getOperator(),
                    groupCondition.getConditions()
                            .stream()
                            .map(this::toDto)
                            .collect(Collectors.toList())
            );
        }
        // Any other Condition subtype fails the whole conversion instead of being skipped.
        throw new IllegalArgumentException("Invalid condition type: " + condition.getClass());
    }

    private VariableDto toDto(Variable variable) {
        return VariableDto.builder()
                .id(variable.getId())
                .name(variable.getName())
                .type(variable.getType())
                .build();
    }

    private VariableRefDto toDto(VariableRef variableRef) {
        return VariableRefDto.builder()
                .id(variableRef.getId())
                .type(variableRef.getType())
                .position(variableRef.getPosition())
                .build();
    }

    private AcceptButtonDto toDto(AcceptButton acceptButton) {
        return AcceptButtonDto.builder()
                .id(acceptButton.getId())
                .name(acceptButton.getName())
                .targetActivityId(acceptButton.getTargetActivityId())
                .build();
    }

    /**
     * The model's gatewayType becomes the DTO's type; toGateway maps it back.
     */
    private GatewayDto toDto(Gateway gateway) {
        return GatewayDto.builder()
                .id(gateway.getId())
                .type(gateway.getGatewayType())
                .build();
    }

    private RoleDto toDto(Role role) {
        return RoleDto.builder()
                .id(role.getId())
                .name(role.getName())
                .build();
    }

    /**
     * Both fields are non-null on the model because WorkflowPoint's setters reject null.
     */
    private WorkflowPointDto toDto(WorkflowPoint workflowPoint) {
        return WorkflowPointDto.builder()
                .id(workflowPoint.getId())
                .connectingActivityId(workflowPoint.getConnectingActivityId())
                .build();
    }

    /**
     * Only the id is carried; the role's name lives in the process-level role list.
     */
    private RoleRefDto toDto(RoleRef roleRef) {
        return RoleRefDto.builder()
                .id(roleRef.getId())
                .build();
    }

    // DTO -> Process MODEL
    public Process toProcess(ProcessDto processDto) {
        // A fresh Process is built here, and every step below appends to its own collections
        // instead of replacing them.
        Process process = new Process(processDto.getId(), processDto.getName());

        // Variables, activities, transitions and gateways are streamed without a null guard, so
        // the DTO must carry these lists, even if empty; only roles, starts and stops may be null.
        List<Variable> variables = processDto.getVariables().stream().map(this::toVariable).toList();
        process.getVariables().addAll(variables);

        List<Role> roles = Optional.ofNullable(processDto.getRoles())
                .orElseGet(ArrayList::new)
                .stream().map(this::toRole).toList();
        process.getRoles().addAll(roles);

        List<Activity> activities = processDto.getActivities().stream().map(this::toActivity).toList();
        process.getActivities().addAll(activities);

        List<Transition> transitions = processDto.getTransitions().stream().map(this::toTransition).toList();
        process.getTransitions().addAll(transitions);

        List<Gateway> gateways = processDto.getGateways().stream().map(this::toGateway).toList();
        process.getGateways().addAll(gateways);

        // Null entries and entries missing an id or connecting activity are dropped, since
        // WorkflowPoint would reject a null field. For example, starts [{id "s",
        // connectingActivityId null}, {id "b", connectingActivityId "a1"}] keep only "b".
        List<WorkflowPoint> starts = Optional.ofNullable(processDto.getStarts())
                .orElseGet(ArrayList::new)
                .stream()
                .filter(this::isValidWorkflowPoint)
                .map(this::toWorkflowPoint)
                .toList();
        process.getStarts().addAll(starts);

        // Stops are filtered the same way as starts.
        List<WorkflowPoint> stops = Optional.ofNullable(processDto.getStops())
                .orElseGet(ArrayList::new)
                .stream()
                .filter(this::isValidWorkflowPoint)
                .map(this::toWorkflowPoint)
                .toList();
        process.getStops().addAll(stops);
        return process;
    }

    private Role toRole(RoleDto roleDto) {
        return new Role(roleDto.getId(), roleDto.getName());
    }

    /**
     * Variable's constructor takes the type first, then id and name.
     */
    private Variable toVariable(VariableDto variableDto) {
        return new Variable(variableDto.getType(), variableDto.getId(), variableDto.getName());
    }

    /**
     * The DTO's role must be present because toRoleRef reads its id, and its variable-ref and
     * button lists must be non-null because they are streamed directly.
     */
    private Activity toActivity(ActivityDto activityDto) {
        Activity activity = new Activity(
                activityDto.getId(),
                activityDto.getName(),
                activityDto.getJoinType(),
                toRoleRef(activityDto.getRole()));
        List<VariableRef> variableRefs = activityDto.getVariableRefs().stream().map(this::toVariableRef).toList();
        activity.getVariableRefs().addAll(variableRefs);
        List<AcceptButton> buttons = activityDto.getAcceptButtons().stream().map(this::toAcceptButton).toList();
        activity.getAcceptButtons().addAll(buttons);
        return activity;
    }

    private VariableRef toVariableRef(VariableRefDto variableRefDto) {
        // Position must be non-null; intValue() turns the DTO's boxed number into the model's int.
        return new VariableRef(variableRefDto.getId(), variableRefDto.getType(), variableRefDto.getPosition().intValue());
    }

    private RoleRef toRoleRef(RoleRefDto roleRefDto) {
        // The model reference keeps only the role id.
        return new RoleRef(roleRefDto.getId());
    }

    private AcceptButton toAcceptButton(AcceptButtonDto acceptButtonDto) {
        return new AcceptButton(
                acceptButtonDto.getId(),
                acceptButtonDto.getName(),
                acceptButtonDto.getTargetActivityId());
    }

    /**
     * The condition goes through toCondition, so a transition DTO without one yields a model
     * transition with a null condition.
     */
    private Transition toTransition(TransitionDto transitionDto) {
        return new Transition(
                transitionDto.getId(),
                transitionDto.getSourceId(),
                transitionDto.getTargetId(),
                toCondition(transitionDto.getCondition()));
    }

    /**
     * The reverse of the model-to-DTO condition mapping: null stays null, groups recurse into
     * their children in order, and any unknown DTO subtype throws.
     */
    private Condition toCondition(ConditionDto conditionDto) {
        if (conditionDto == null) {
            return null;
        }
        if (conditionDto instanceof ButtonConditionDto buttonConditionDto) {
            return new ButtonCondition(buttonConditionDto.getAcceptButtonId());
        } else if (conditionDto instanceof SimpleConditionDto simpleConditionDto) {
            return new SimpleCondition(
                    simpleConditionDto.getVariableId(),
                    simpleConditionDto.getOperator(),
                    simpleConditionDto.getValue());
        } else if (conditionDto instanceof GroupConditionDto groupConditionDto) {
            return new GroupCondition(
                    groupConditionDto.getConditionJoinType(),
                    groupConditionDto.getConditions()
                            .stream()
                            .map(this::toCondition)
                            .collect(Collectors.toList()));
        }
        throw new IllegalArgumentException("Invalid condition type: " + conditionDto.getClass());
    }

    private Gateway toGateway(GatewayDto gatewayDto) {
        return new Gateway(gatewayDto.getId(), gatewayDto.getType());
    }

    private WorkflowPoint toWorkflowPoint(WorkflowPointDto workflowPointDto) {
        return new WorkflowPoint(workflowPointDto.getId(), workflowPointDto.getConnectingActivityId());
    }

    /**
     * Used as the stream filter ahead of toWorkflowPoint, so only points whose id and connecting
     * activity are set reach WorkflowPoint's constructor.
     */
    private boolean isValidWorkflowPoint(WorkflowPointDto workflowPointDto) {
        return workflowPointDto != null
                && workflowPointDto.getId() != null
                && workflowPointDto.getConnectingActivityId() != null;
    }
}
