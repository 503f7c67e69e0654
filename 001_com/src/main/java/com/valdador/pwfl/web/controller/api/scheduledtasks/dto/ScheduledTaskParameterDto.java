/*
 * Describes one task parameter for the client, with descriptive fields and a default besides the
 * value. Null fields are left out of the JSON output. valueOf fills only the id, type, position
 * and value from a stored row.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;

import java.util.LinkedList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
@Slf4j
public class ScheduledTaskParameterDto {
    private Long id;
    private String type;
    private Object value;
    private Object defaultValue;
    private Integer position;
    private String annotationName;
    private String annotationDesc;
    private String componentParameterId;
    private Boolean isOptional;
    private String fieldType;
    private List<ValueMetadata> valueMetadata = new LinkedList<>();

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ValueMetadata {
        private String fileName;
    }

    /**
     * Every instance starts with one metadata entry whose file name is null, so the list is not
     * empty unless replaced through the setter.
     */
    public ScheduledTaskParameterDto() {
        valueMetadata.add(new ValueMetadata());
    }

    /** The kept parameter as it stands. */
    public static ScheduledTaskParameterDto valueOf(ScheduledTasksParametersTable parameter) {
        // The stored value string is passed through unchanged, so a file parameter shows its file
        // id or JSON array text; fields left null are omitted.
        ScheduledTaskParameterDto dto = new ScheduledTaskParameterDto();
        dto.setId(parameter.getId());
        dto.setType(parameter.getParameter_type());
        dto.setPosition(parameter.getParameter_position());
        dto.setValue(parameter.getParameter_value());
        return dto;
    }

    @Override
    public String toString() {
        // Shows the short type name, as ParameterInfo does.
        return ScheduledTaskHelper.simpleClassName(type);
    }
}
