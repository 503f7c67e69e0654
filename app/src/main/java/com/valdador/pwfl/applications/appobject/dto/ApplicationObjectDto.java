package com.valdador.pwfl.applications.appobject.dto;

import com.valdador.pwfl.applications.appobject.enums.FormLabelLayout;

import lombok.Getter;
import lombok.Setter;

/**
 * An object; listed by an application, with its place and whether the application's list of
 * objects shows it.
 */
@Getter
@Setter
public class ApplicationObjectDto {

    private Long id;
    private String name;
    private String description;
    private Integer formCreatorGridRows;
    private FormLabelLayout labelLayout;
    private Boolean showOnObjectList;
    private Integer orderNo;
}
