package com.valdador.pwfl.distinction;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.valdador.pwfl.distinction.domain.Condition;
import com.valdador.pwfl.distinction.domain.Distinction;
import com.valdador.pwfl.distinction.dto.DistinctionBase64;
import com.valdador.pwfl.distinction.dto.DistinctionDto;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

/** Distinctions between their forms: the client's, the stored (conditions as their JSON list) and the plain one. */
@Component
public class DistinctionMapper {

    private static final ObjectMapper JSON = new ObjectMapper();

    public DistinctionDto toDistinctionDto(DistinctionBase64 distinction) {
        DistinctionDto dto = new DistinctionDto();
        BeanUtils.copyProperties(distinction, dto);
        return dto;
    }

    public DistinctionDto toDistinctionDto(VariableDistinguishTable distinction) {
        return toDistinctionDto(distinction, distinction.getVariableName());
    }

    /** The stored distinction under its variable's name as the view shows it. */
    public DistinctionDto toDistinctionDto(VariableDistinguishTable distinction, String variableName) {
        DistinctionDto dto = new DistinctionDto();
        BeanUtils.copyProperties(distinction, dto, "viewId");
        dto.setViewId(distinction.getViewId() == null ? null : Long.valueOf(distinction.getViewId()));
        dto.setVariableName(variableName);
        dto.setConditions(conditions(distinction.getVariableValue()));
        dto.setDisplayType(distinction.getVariableViewType() == null ? null : distinction.getVariableViewType().getAlias());
        dto.setDisplayFormat(distinction.getVariableFormat() == null ? null : distinction.getVariableFormat().getAlias());
        return dto;
    }

    /** The client's distinction to be saved, its display type and format read from their aliases. */
    public Distinction toDistinction(DistinctionBase64 distinction) {
        return new Distinction(distinction.getViewId(), distinction.getVariableId(), distinction.getVariableName(),
                distinction.getConditions() == null ? List.of() : distinction.getConditions(),
                VariableDistinguishDisplayType.fromString(distinction.getDisplayType()),
                VariableDistinguishDisplayFormat.fromString(distinction.getDisplayFormat()), distinction.getColor(),
                distinction.getBackgroundColor(), distinction.getIcon());
    }

    /** The conditions kept as their JSON list (none for a blank value). */
    public static List<Condition> conditions(String json) {
        if (StringUtils.isBlank(json)) {
            return List.of();
        }
        try {
            return JSON.readValue(json, TypeFactory.defaultInstance().constructCollectionType(List.class, Condition.class));
        } catch (JsonProcessingException e) {
            throw new ServiceException(e);
        }
    }

    /** The conditions as they are kept: their JSON list. */
    public static String json(List<Condition> conditions) {
        try {
            return JSON.writeValueAsString(conditions);
        } catch (JsonProcessingException e) {
            throw new ServiceException(e);
        }
    }
}
