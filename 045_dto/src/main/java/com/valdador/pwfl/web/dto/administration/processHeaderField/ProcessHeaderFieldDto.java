/*
 * Converts process header fields between the ProcessHeaderField entity and a JSON-facing DTO:
 * toDto copies id, process definition id, type and position out of an entity, and toEntity builds
 * a new entity from a DTO. Unknown JSON properties are skipped during deserialization. The class
 * has getters but no setters, so fields are set only through the builder-annotated constructor.
 */
package com.valdador.pwfl.web.dto.administration.processHeaderField;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderField;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderFieldType;

import java.beans.ConstructorProperties;

import lombok.Builder;
import lombok.Getter;

@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessHeaderFieldDto {

    private Long id;
    private String processDefId;
    private ProcessHeaderFieldType type;
    private Integer position;

    public static ProcessHeaderFieldDto toDto(ProcessHeaderField processHeaderField) {
        return ProcessHeaderFieldDto.builder()
                .id(processHeaderField.getId())
                .processDefId(processHeaderField.getProcessDefId())
                .type(processHeaderField.getType())
                .position(processHeaderField.getPosition())
                .build();
    }

    /**
     * The id is not passed to the entity builder, so the new entity gets that builder's default id
     * even when the DTO has one.
     */
    public static ProcessHeaderField toEntity(ProcessHeaderFieldDto processHeaderFieldDto) {
        return ProcessHeaderField.builder()
                .processDefId(processHeaderFieldDto.getProcessDefId())
                .type(processHeaderFieldDto.getType())
                .position(processHeaderFieldDto.getPosition())
                .build();
    }

    /**
     * This constructor is package-private, so code outside the package gets instances from
     * builder() or toDto. The ConstructorProperties names let deserializers bind JSON fields to
     * these arguments.
     */
    @Builder
    @ConstructorProperties({"id", "processDefId", "type", "position"})
    ProcessHeaderFieldDto(final Long id, final String processDefId, final ProcessHeaderFieldType type,
            final Integer position) {
        this.id = id;
        this.processDefId = processDefId;
        this.type = type;
        this.position = position;
    }

}
