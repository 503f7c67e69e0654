package com.valdador.pwfl.applications.appinstance.dto;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * An instance with its values by field id.
 */
@Getter
@Setter
public class ApplicationObjectInstanceDto {

    private Long id;
    private Long applicationId;
    private Long objectId;
    private Map<Long, String> values = new HashMap<>();
}
