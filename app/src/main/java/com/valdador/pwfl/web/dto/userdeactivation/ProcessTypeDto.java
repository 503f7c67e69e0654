/*
 * A node for a process definition in the deactivation tree, holding its role nodes as children.
 */
package com.valdador.pwfl.web.dto.userdeactivation;

import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A process definition in the deactivation tree, with its roles.
 */
@Getter
@Setter
@NoArgsConstructor
public class ProcessTypeDto {

    private String name;
    private String description;
    private String packageId;
    private String processDefId;
    private List<ParticipantDto> children;

    /**
     * Copies the name, description, package id and definition id from a ProcessType and leaves
     * children null, which DeactivationDto's conversion reads as an empty list.
     */
    public ProcessTypeDto(ProcessType processType) {
        this.name = processType.getName();
        this.description = processType.getDescription();
        this.packageId = processType.getPackageId();
        this.processDefId = processType.getProcessDefId();
    }
}
