/*
 * Converts workflow process maps between domain objects and web DTOs in both directions. toDto
 * walks a Process into a ProcessDto and treats missing child lists as empty. toProcess rebuilds a
 * Process by creating each object through its constructor and then appending converted children to
 * the lists the new object exposes. toElement converts the layout side, turning each activity's
 * coordinates into an ActivityElement. Private overloads handle one nested type each.
 */
package com.valdador.pwfl.web.support.workflow.process.map;

import com.valdador.pwfl.web.dto.workflow.process.map.AcceptButtonDto;
import com.valdador.pwfl.web.dto.workflow.process.map.ActivityDto;
import com.valdador.pwfl.web.dto.workflow.process.map.ProcessDto;
import com.valdador.pwfl.web.dto.workflow.process.map.TransitionDto;
import com.valdador.pwfl.web.dto.workflow.process.map.VariableDto;
import com.valdador.pwfl.web.dto.workflow.process.map.VariableRefDto;
import com.valdador.pwfl.web.dto.workflow.process.map.element.ActivityElementDto;
import com.valdador.pwfl.web.dto.workflow.process.map.element.ProcessElementDto;
import com.valdador.pwfl.workflow.process.map.AcceptButton;
import com.valdador.pwfl.workflow.process.map.Activity;
import com.valdador.pwfl.workflow.process.map.Process;
import com.valdador.pwfl.workflow.process.map.Variable;
import com.valdador.pwfl.workflow.process.map.VariableRef;
import com.valdador.pwfl.workflow.process.map.element.ActivityElement;
import com.valdador.pwfl.workflow.process.map.element.ProcessElement;
import com.valdador.pwfl.workflow.process.map.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

import lombok.val;

@Component
public class ProcessMapper {

    public ProcessDto toDto(Process process) {
        // A null activities, transitions or variables list on the domain side yields an empty DTO
        // list rather than an exception. The Stream.toList results passed to the builder are
        // unmodifiable.
        val activities = Optional.ofNullable(process.getActivities()).orElseGet(ArrayList::new).stream()
                .map(this::toDto)
                .toList();
        val transitions = Optional.ofNullable(process.getTransitions()).orElseGet(ArrayList::new).stream()
                .map(this::toDto)
                .toList();
        val variables = Optional.ofNullable(process.getVariables()).orElseGet(ArrayList::new).stream()
                .map(this::toDto)
                .toList();
        return ProcessDto.builder()
                .id(process.getId())
                .name(process.getName())
                .activities(activities)
                .transitions(transitions)
                .variables(variables)
                .build();
    }

    /**
     * Nested activity data follows the same rule: a null variable ref or accept button list
     * becomes an empty list.
     */
    private ActivityDto toDto(Activity activity) {
        val variableRefs = Optional.ofNullable(activity.getVariableRefs()).orElseGet(ArrayList::new).stream()
                .map(this::toDto)
                .toList();
        val buttons = Optional.ofNullable(activity.getAcceptButtons()).orElseGet(ArrayList::new).stream()
                .map(this::toDto)
                .toList();
        return ActivityDto.builder()
                .id(activity.getId())
                .name(activity.getName())
                .joinType(activity.getJoinType())
                .variableRefs(variableRefs)
                .acceptButtons(buttons)
                .build();
    }

    private TransitionDto toDto(Transition transition) {
        return TransitionDto.builder()
                .id(transition.getId())
                .sourceId(transition.getSourceId())
                .targetId(transition.getTargetId())
                .build();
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

    public Process toProcess(ProcessDto processDto) {
        // Only id and name go to the constructor. Children are added afterwards with addAll on the
        // lists returned by the Process getters, so they reach the process only if those getters
        // return its stored, modifiable lists.
        val process = new Process(processDto.getId(), processDto.getName());
        // Unlike toDto, these DTO lists are streamed without a null guard, so variables,
        // activities and transitions must each be non-null here.
        val variables = processDto.getVariables().stream()
                .map(this::toVariable)
                .toList();
        // Each domain list keeps the order of its DTO list, so positions match between the two
        // forms.
        process.getVariables().addAll(variables);
        val activities = processDto.getActivities().stream()
                .map(this::toActivity)
                .toList();
        process.getActivities().addAll(activities);
        val transitions = processDto.getTransitions().stream()
                .map(this::toTransition)
                .toList();
        process.getTransitions().addAll(transitions);
        return process;
    }

    private Variable toVariable(VariableDto variableDto) {
        // The Variable constructor takes type first, then id and name.
        return new Variable(variableDto.getType(), variableDto.getId(), variableDto.getName());
    }

    private Activity toActivity(ActivityDto activityDto) {
        // Variable refs and accept buttons are appended after construction in the same way as the
        // process children, and their DTO lists must likewise be non-null.
        val activity = new Activity(activityDto.getId(), activityDto.getName(), activityDto.getJoinType());
        val variableRefs = activityDto.getVariableRefs().stream()
                .map(this::toVariableRef)
                .toList();
        activity.getVariableRefs().addAll(variableRefs);
        val buttons = activityDto.getAcceptButtons().stream()
                .map(this::toAcceptButton)
                .toList();
        activity.getAcceptButtons().addAll(buttons);
        return activity;
    }

    private VariableRef toVariableRef(VariableRefDto variableRefDto) {
        return new VariableRef(variableRefDto.getId(), variableRefDto.getType(), variableRefDto.getPosition());
    }

    private AcceptButton toAcceptButton(AcceptButtonDto acceptButtonDto) {
        return new AcceptButton(acceptButtonDto.getId(), acceptButtonDto.getName(),
                acceptButtonDto.getTargetActivityId());
    }

    private Transition toTransition(TransitionDto transitionDto) {
        // Source and target ids are copied as given; nothing here checks that they name activities
        // of this process.
        return new Transition(transitionDto.getId(), transitionDto.getSourceId(), transitionDto.getTargetId());
    }

    public ProcessElement toElement(ProcessElementDto processElementDto) {
        val activityElements = processElementDto.getActivities().stream()
                .map(this::toElement)
                .toList();
        // The ProcessElement starts empty and receives the converted activities in DTO order. As
        // in toProcess, the DTO's activities list must be non-null.
        var processElement = new ProcessElement();
        processElement.getActivities().addAll(activityElements);
        return processElement;
    }

    private ActivityElement toElement(ActivityElementDto activityElementDto) {
        // Only the x and y coordinates are passed on to the ActivityElement.
        return new ActivityElement(activityElementDto.getX(), activityElementDto.getY());
    }

}
