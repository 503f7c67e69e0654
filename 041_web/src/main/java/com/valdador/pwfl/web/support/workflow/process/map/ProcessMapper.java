/*
 * Converts a workflow process map between domain objects and web DTOs in both directions, and
 * turns DTO layout coordinates into a ProcessElement. The public toDto walks the process's
 * activities, transitions, variables and gateways and hands each item to a private overload of the
 * same name. toProcess does the reverse through the to-prefixed helpers. Conditions are the only
 * recursive part: both directions dispatch on the concrete simple or group type and descend into
 * group members. The component holds no fields.
 */
package com.valdador.pwfl.web.support.workflow.process.map;

import com.valdador.pwfl.api.workflow.process.map.AcceptButton;
import com.valdador.pwfl.api.workflow.process.map.Activity;
import com.valdador.pwfl.api.workflow.process.map.Process;
import com.valdador.pwfl.api.workflow.process.map.Variable;
import com.valdador.pwfl.api.workflow.process.map.VariableRef;
import com.valdador.pwfl.api.workflow.process.map.element.ActivityElement;
import com.valdador.pwfl.api.workflow.process.map.element.ProcessElement;
import com.valdador.pwfl.api.workflow.process.map.transition.Gateway;
import com.valdador.pwfl.api.workflow.process.map.transition.Transition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.Condition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.GroupCondition;
import com.valdador.pwfl.api.workflow.process.map.transition.condition.SimpleCondition;
import com.valdador.pwfl.web.dto.workflow.process.map.AcceptButtonDto;
import com.valdador.pwfl.web.dto.workflow.process.map.ActivityDto;
import com.valdador.pwfl.web.dto.workflow.process.map.GatewayDto;
import com.valdador.pwfl.web.dto.workflow.process.map.ProcessDto;
import com.valdador.pwfl.web.dto.workflow.process.map.TransitionDto;
import com.valdador.pwfl.web.dto.workflow.process.map.VariableDto;
import com.valdador.pwfl.web.dto.workflow.process.map.VariableRefDto;
import com.valdador.pwfl.web.dto.workflow.process.map.condition.ConditionDto;
import com.valdador.pwfl.web.dto.workflow.process.map.condition.GroupConditionDto;
import com.valdador.pwfl.web.dto.workflow.process.map.condition.SimpleConditionDto;
import com.valdador.pwfl.web.dto.workflow.process.map.element.ActivityElementDto;
import com.valdador.pwfl.web.dto.workflow.process.map.element.ProcessElementDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ProcessMapper {
    // Domain object -> DTOs
    public ProcessDto toDto(Process process) {
        // A null list on the domain side becomes an empty list rather than failing. Each result
        // comes from Stream.toList, so it cannot be modified. The method reference picks the toDto
        // overload that matches the element type.
        List<ActivityDto> activities = Optional.ofNullable(process.getActivities())
            .orElseGet(ArrayList::new)
            .stream()
            .map(this::toDto)
            .toList();
        List<TransitionDto> transitions = Optional.ofNullable(process.getTransitions())
            .orElseGet(ArrayList::new)
            .stream()
            .map(this::toDto)
            .toList();
        List<VariableDto> variables = Optional.ofNullable(process.getVariables())
            .orElseGet(ArrayList::new)
            .stream()
            .map(this::toDto)
            .toList();
        List<GatewayDto> gateways = Optional.ofNullable(process.getGateways())
            .orElseGet(ArrayList::new)
            .stream()
            .map(this::toDto)
            .toList();

        return ProcessDto.builder().id(process.getId()).name(process.getName())
            .activities(activities).transitions(transitions).variables(variables).gateways(gateways).build();
    }

    private ActivityDto toDto(Activity activity) {
        // The same null-to-empty rule applies to the activity's nested variable references and
        // accept buttons, while the join type is copied as is.
        List<VariableRefDto> variableRefs = Optional.ofNullable(activity.getVariableRefs())
            .orElseGet(ArrayList::new).stream().map(this::toDto).toList();
        List<AcceptButtonDto> buttons = Optional.ofNullable(activity.getAcceptButtons())
            .orElseGet(ArrayList::new).stream().map(this::toDto).toList();

        return ActivityDto.builder().id(activity.getId()).name(activity.getName())
            .joinType(activity.getJoinType()).variableRefs(variableRefs).acceptButtons(buttons).build();
    }

    private TransitionDto toDto(Transition transition) {
        // The condition may be null, meaning the transition has none; the nested toDto passes that
        // null through.
        return TransitionDto.builder().id(transition.getId()).sourceId(transition.getSourceId())
            .targetId(transition.getTargetId()).condition(toDto(transition.getCondition())).build();
    }

    private ConditionDto toDto(Condition condition) {
        if (condition == null) {
            return null;
        }
        // Pattern matching picks the concrete type. A group maps each member back through this
        // method, so nesting of any depth is copied: for example, a group holding one simple
        // condition and one inner group yields a group DTO holding a simple DTO and a nested group
        // DTO.
        if (condition instanceof SimpleCondition simpleCondition) {
            return new SimpleConditionDto(simpleCondition.getAcceptButtonId(),
                simpleCondition.getVariableId(), simpleCondition.getOperator(), simpleCondition.getValue());

        } else if (condition instanceof GroupCondition groupCondition) {
            // The group's operator becomes the DTO's first constructor argument, and members keep
            // their order.
            return new GroupConditionDto(groupCondition.getOperator(),
                groupCondition.getConditions().stream().map(this::toDto).collect(Collectors.toList()));
        } else {
            // Any other Condition subtype fails the whole conversion.
            throw new IllegalArgumentException("Invalid condition type: " + condition.getClass());
        }
    }

    /**
     * Variables carry id, name and type, and all three are copied.
     */
    private VariableDto toDto(Variable variable) {
        return VariableDto.builder().id(variable.getId()).name(variable.getName())
            .type(variable.getType()).build();
    }

    private VariableRefDto toDto(VariableRef variableRef) {
        return VariableRefDto.builder().id(variableRef.getId()).type(variableRef.getType())
            .position(variableRef.getPosition()).build();
    }

    /**
     * Copies exactly three fields: id, name and target activity id.
     */
    private AcceptButtonDto toDto(AcceptButton acceptButton) {
        return AcceptButtonDto.builder().id(acceptButton.getId()).name(acceptButton.getName())
            .targetActivityId(acceptButton.getTargetActivityId()).build();
    }

    private GatewayDto toDto(Gateway gateway) {
        // The domain field gatewayType is exposed on the DTO as type.
        return GatewayDto.builder().id(gateway.getId()).type(gateway.getGatewayType()).build();
    }
    // End Domain object -> DTOs

    // DTOs -> Domain object
    public Process toProcess(ProcessDto processDto) {
        // Unlike toDto, the four DTO lists here are streamed without a null check, so each must be
        // present, even if empty.
        final var process = new Process(processDto.getId(), processDto.getName());

        // Dodajemy wszystkie zmienne na całym procesie
        final var variables = processDto.getVariables().stream().map(this::toVariable).toList();
        // Converted items are appended to the lists the new Process exposes rather than passed to
        // its constructor.
        process.getVariables().addAll(variables);

        final var activities = processDto.getActivities().stream().map(this::toActivity).toList();
        process.getActivities().addAll(activities);

        final var transitions = processDto.getTransitions().stream().map(this::toTransition).toList();
        process.getTransitions().addAll(transitions);

        // Dodajemy bramy
        final var gateways = processDto.getGateways().stream().map(this::toGateway).toList();
        process.getGateways().addAll(gateways);

        return process;
    }

    private Variable toVariable(VariableDto variableDto) {
        // The Variable constructor takes the type first and then id and name, unlike the DTO's
        // builder order.
        return new Variable(variableDto.getType(), variableDto.getId(),
            variableDto.getName());
    }

    private Activity toActivity(ActivityDto activityDto) {
        // As in toProcess, the variable reference and button lists must be non-null.
        final var activity = new Activity(activityDto.getId(), activityDto.getName(),
            activityDto.getJoinType());

        // Dodajemy wszystkie referencje zmiennych
        final var variableRefs = activityDto.getVariableRefs().stream().map(this::toVariableRef).toList();
        activity.getVariableRefs().addAll(variableRefs);

        // Dodajemy wszystkie przyciski
        final var buttons = activityDto.getAcceptButtons().stream().map(this::toAcceptButton).toList();
        activity.getAcceptButtons().addAll(buttons);

        return activity;
    }

    private VariableRef toVariableRef(VariableRefDto variableRefDto) {
        return new VariableRef(variableRefDto.getId(), variableRefDto.getType(),
            variableRefDto.getPosition());
    }

    private AcceptButton toAcceptButton(AcceptButtonDto acceptButtonDto) {
        return new AcceptButton(acceptButtonDto.getId(), acceptButtonDto.getName(),
            acceptButtonDto.getTargetActivityId());
    }

    private Transition toTransition(TransitionDto transitionDto) {
        // A missing condition stays null on the domain transition.
        return new Transition(transitionDto.getId(), transitionDto.getSourceId(),
            transitionDto.getTargetId(), toCondition(transitionDto.getCondition()));
    }

    private Condition toCondition(ConditionDto conditionDto) {
        if (conditionDto == null) {
            return null;
        }
        // Mirrors the condition toDto: simple DTOs become simple conditions, groups recurse member
        // by member, and unknown subclasses throw.
        if (conditionDto instanceof SimpleConditionDto simpleConditionDto) {
            return new SimpleCondition(simpleConditionDto.getAcceptButtonId(),
                simpleConditionDto.getVariableId(), simpleConditionDto.getOperator(), simpleConditionDto.getValue());

        } else if (conditionDto instanceof GroupConditionDto groupConditionDto) {
            // The DTO exposes the group's join as getConditionJoinType, which is passed as the
            // first constructor argument.
            return new GroupCondition(groupConditionDto.getConditionJoinType(),
                groupConditionDto.getConditions().stream().map(this::toCondition).collect(Collectors.toList()));
        } else {
            throw new IllegalArgumentException("Invalid condition type: " + conditionDto.getClass());
        }
    }

    private Gateway toGateway(GatewayDto gatewayDto) {
        return new Gateway(gatewayDto.getId(), gatewayDto.getType());
    }


    /**
     * Builds only the layout part: each activity DTO becomes an element holding its x and y
     * coordinates, appended to a fresh ProcessElement in list order. Nothing else from the DTO is
     * read, and the activities list must be non-null.
     */
    public ProcessElement toElement(ProcessElementDto processElementDto) {
        List<ActivityElement> activityElements = processElementDto.getActivities().stream()
            .map(this::toElement).toList();
        ProcessElement processElement = new ProcessElement();
        processElement.getActivities().addAll(activityElements);
        return processElement;
    }

    private ActivityElement toElement(ActivityElementDto activityElementDto) {
        return new ActivityElement(activityElementDto.getX(), activityElementDto.getY());
    }
}
