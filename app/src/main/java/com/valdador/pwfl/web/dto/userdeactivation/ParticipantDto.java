package com.valdador.pwfl.web.dto.userdeactivation;

import com.valdador.pwfl.workflow.assignment.WfParticipant;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A role of a process in the deactivation tree, with its activities.
 */
@Getter
@Setter
@NoArgsConstructor
public class ParticipantDto {

    private String id;
    private String name;
    private List<ActivityTypeDto> children;

    public ParticipantDto(WfParticipant participant) {
        this.id = participant.getId();
        this.name = participant.getName();
    }
}
