/*
 * Converts process field data between the ProcessField entity and this DTO. The copying
 * constructor and toEntity map the same five fields in opposite directions: id, process and
 * activity definition ids, variable id and position.
 */
package com.valdador.pwfl.web.dto.administration.processField;

import com.valdador.pwfl.administration.processField.ProcessField;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ProcessFieldDto {
    private Long id;
    private String processDefId;
    private String activityDefId;
    private String variableId;
    private Integer position;
    /**
     * The entity constructor never sets the two name fields, so they stay null unless the builder,
     * a setter or the all-args constructor fills them. toEntity does not pass them on.
     */
    private String variableName;
    private String translatedVariableName;

    public ProcessFieldDto(ProcessField processField){
        this.id = processField.getId();
        this.processDefId = processField.getProcessDefId();
        this.activityDefId = processField.getActivityDefId();
        this.variableId = processField.getVariableId();
        this.position = processField.getPosition();
    }

    public ProcessField toEntity(){
        return ProcessField.builder()
                .id(this.id)
                .processDefId(this.processDefId)
                .activityDefId(this.activityDefId)
                .variableId(this.variableId)
                .position(this.position)
                .build();
    }
}
