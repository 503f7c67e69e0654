/*
 * Converts between the ProcessHeaderField entity and a read-only DTO holding an id, process
 * definition id, header type and position. Both conversions are static and go through Lombok
 * builders.
 */
package com.valdador.pwfl.web.dto.administration.processHeaderField;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderField;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderFieldType;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessHeaderFieldDto {
    private Long id;
    private String processDefId;
    private ProcessHeaderFieldType type;
    private Integer position;

    public static ProcessHeaderFieldDto toDto(ProcessHeaderField processHeaderField){
        return ProcessHeaderFieldDto.builder()
                .id(processHeaderField.getId())
                .processDefId(processHeaderField.getProcessDefId())
                .type(processHeaderField.getType())
                .position(processHeaderField.getPosition())
                .build();
    }

    /**
     * Copies every field except id, so the built entity carries no id taken from the DTO.
     */
    public static ProcessHeaderField toEntity(ProcessHeaderFieldDto processHeaderFieldDto){
        return ProcessHeaderField.builder()
                .processDefId(processHeaderFieldDto.getProcessDefId())
                .type(processHeaderFieldDto.getType())
                .position(processHeaderFieldDto.getPosition())
                .build();
    }
}
