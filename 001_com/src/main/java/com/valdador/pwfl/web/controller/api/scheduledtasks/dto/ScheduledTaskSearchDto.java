/*
 * Holds optional query fields for listing scheduled tasks; all are boxed or strings with no
 * defaults, so each may be null.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks.dto;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ScheduledTaskSearchDto {

    private String category;
    private Integer start;
    private Integer limit;
    private String query;
    private Boolean active;
    private Boolean processing;
    private String direction;
    private String propertyName;
}
