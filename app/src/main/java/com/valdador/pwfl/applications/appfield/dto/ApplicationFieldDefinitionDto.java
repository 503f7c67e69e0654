/*
 * Carries a field definition between the API and the service. Editable and shown-in-table start
 * true, as in the entity. On save the service ignores orderNo and renumbers fields from their list
 * position.
 */
package com.valdador.pwfl.applications.appfield.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ApplicationFieldDefinitionDto {

    private Long id;
    private String name;
    private String type;
    private boolean required;
    private boolean editable = true;
    private boolean showInInstanceTable = true;
    private Integer orderNo;
    private Integer gridRow;
    private Integer gridColumn;
    private Integer gridWidth;
    private Long referencedObjectId;
}
