package com.valdador.pwfl.report;

import lombok.Builder;
import lombok.Getter;

/**
 * A report definition as the report service hands it out; fields are fixed once built.
 */
@Getter
@Builder
public class ReportsTableWrapper {

    private Long id;
    private Long viewId;
    private String name;
    private String description;
    private String userName;
    private String reportType;
    private String reportDefinitionPath;
}
