package com.valdador.pwfl.distinction;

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
        DistinctionDto dto = new DistinctionDto();
        BeanUtils.copyProperties(distinction, dto);
        return dto;
    }

    private static String decode(String value) {
        return value == null ? null : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
