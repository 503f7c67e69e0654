package com.valdador.pwfl.distinction;

import com.valdador.pwfl.distinction.domain.Distinction;
import com.valdador.pwfl.distinction.dto.DistinctionBase64;
import com.valdador.pwfl.distinction.dto.DistinctionDto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

/** Distinctions between their forms: the client's (values Base64-encoded), the stored and the plain one. */
@Component
public class DistinctionMapper {

    public DistinctionDto toDistinctionDto(DistinctionBase64 distinction) {
        DistinctionDto dto = new DistinctionDto();
        BeanUtils.copyProperties(distinction, dto);
        dto.setVariableValue(decode(distinction.getVariableValue()));
        dto.setVariableValue2(decode(distinction.getVariableValue2()));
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
        dto.setDisplayType(distinction.getVariableViewType() == null ? null : distinction.getVariableViewType().getAlias());
        dto.setDisplayFormat(distinction.getVariableFormat() == null ? null : distinction.getVariableFormat().getAlias());
        return dto;
    }

    /** The client's distinction to be saved, its values decoded and its display type and format read from their aliases. */
    public Distinction toDistinction(DistinctionBase64 distinction) {
        return new Distinction(distinction.getViewId(), distinction.getVariableId(), distinction.getVariableName(),
                decode(distinction.getVariableValue()), decode(distinction.getVariableValue2()),
                VariableDistinguishDisplayType.fromString(distinction.getDisplayType()),
                VariableDistinguishDisplayFormat.fromString(distinction.getDisplayFormat()), distinction.getColor(),
                distinction.getBackgroundColor(), distinction.getIcon());
    }

    private static String decode(String value) {
        return value == null ? null : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
