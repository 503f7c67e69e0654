package com.valdador.pwfl.applications.appinstance.dto;

import com.valdador.pwfl.applications.appfield.dto.ApplicationFieldDefinitionDto;
import com.valdador.pwfl.applications.appobject.enums.FormLabelLayout;

import java.util.List;
import java.util.Map;

/**
 * The form of an object in an application: its fields as the application sees them, the form's
 * grid and label layout, and the values of the instance it edits (none when it creates one).
 */
public record ApplicationObjectInstanceFormDto(Long instanceId, List<ApplicationFieldDefinitionDto> fields,
        Integer formCreatorGridRows, FormLabelLayout labelLayout, Map<Long, String> values) {
}
