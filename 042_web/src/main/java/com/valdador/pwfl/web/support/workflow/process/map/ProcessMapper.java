/*
 * Converts a process map between the workflow model and its web DTOs in both directions. Each
 * conversion copies id and name and maps every activity, transition, variable and activity
 * variable reference one element at a time, keeping list order. toDto treats null model
 * collections as empty. toProcess reads the DTO lists directly and appends the converted elements
 * to the lists the new model objects expose.
 */
package com.valdador.pwfl.web.support.workflow.process.map;

import com.valdador.pwfl.web.dto.workflow.process.map.ActivityDto;
import com.valdador.pwfl.web.dto.workflow.process.map.ProcessDto;
import com.valdador.pwfl.web.dto.workflow.process.map.TransitionDto;
import com.valdador.pwfl.web.dto.workflow.process.map.VariableDto;
import com.valdador.pwfl.web.dto.workflow.process.map.VariableRefDto;
import com.valdador.pwfl.workflow.process.map.Activity;
import com.valdador.pwfl.workflow.process.map.Process;
import com.valdador.pwfl.workflow.process.map.Transition;
import com.valdador.pwfl.workflow.process.map.Variable;
import com.valdador.pwfl.workflow.process.map.VariableRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ProcessMapper {

    // Model -> DTO

    public ProcessDto toDto(Process process) {
        // A null model list becomes an empty DTO list. Stream.toList produces unmodifiable lists,
        // so the lists handed to the DTO cannot be appended to.
        List<ActivityDto> activities = Optional.ofNullable(process.getActivities()).orElseGet(ArrayList::new).stream()
                .map(this::toDto)
                .toList();
        List<TransitionDto> transitions = Optional.ofNullable(process.getTransitions()).orElseGet(ArrayList::new).stream()
                .map(this::toDto)
                .toList();
        List<VariableDto> variables = Optional.ofNullable(process.getVariables()).orElseGet(ArrayList::new).stream()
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
     * The private toDto overloads are chosen by parameter type, so each this::toDto in the streams
     * binds to the overload that matches the element type.
     */
    private ActivityDto toDto(Activity activity) {
        List<VariableRefDto> variableRefs = Optional.ofNullable(activity.getVariableRefs()).orElseGet(ArrayList::new).stream()
                .map(this::toDto)
                .toList();
        return ActivityDto.builder()
                .id(activity.getId())
                .name(activity.getName())
                .variableRefs(variableRefs)
                .build();
    }

    private TransitionDto toDto(Transition transition) {
        return TransitionDto.builder()
                .id(transition.getId())
                .fromActivityId(transition.getFromActivityId())
                .toActivityId(transition.getToActivityId())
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
                .build();
    }

    // DTO -> Model

    public Process toProcess(ProcessDto processDto) {
        // The constructor takes only id and name. The collections are filled afterwards through
        // the getters, so the additions land in the process only if those getters return its own
        // modifiable lists.
        Process process = new Process(processDto.getId(), processDto.getName());
        // There is no null guard on this side: a DTO whose variables, activities or transitions
        // list is null fails here with NullPointerException.
        List<Variable> variables = processDto.getVariables().stream()
                .map(this::toVariable)
                .toList();
        process.getVariables().addAll(variables);
        List<Activity> activities = processDto.getActivities().stream()
                .map(this::toActivity)
                .toList();
        process.getActivities().addAll(activities);
        // Transitions are copied as given; their from and to activity ids are not checked against
        // the activities added above.
        List<Transition> transitions = processDto.getTransitions().stream()
                .map(this::toTransition)
                .toList();
        process.getTransitions().addAll(transitions);
        return process;
    }

    private Variable toVariable(VariableDto variableDto) {
        // The Variable constructor takes type first, then id and name. All three may be strings,
        // so a swapped order would not fail to compile.
        return new Variable(variableDto.getType(), variableDto.getId(), variableDto.getName());
    }

    private Activity toActivity(ActivityDto activityDto) {
        Activity activity = new Activity(activityDto.getId(), activityDto.getName());
        List<VariableRef> variableRefs = activityDto.getVariableRefs().stream()
                .map(this::toVariableRef)
                .toList();
        activity.getVariableRefs().addAll(variableRefs);
        return activity;
    }

    private VariableRef toVariableRef(VariableRefDto variableRefDto) {
        return new VariableRef(variableRefDto.getId());
    }

    private Transition toTransition(TransitionDto transitionDto) {
        return new Transition(transitionDto.getId(), transitionDto.getFromActivityId(), transitionDto.getToActivityId());
    }

}
