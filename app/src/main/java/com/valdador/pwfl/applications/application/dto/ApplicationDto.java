/*
 * Plain mutable carrier of an application's descriptive data and its place in the ordering, with
 * accessors generated by Lombok.
 */
package com.valdador.pwfl.applications.application.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ApplicationDto {

    private Long id;
    private String name;
    private String description;
    private String icon;
    private Integer orderNo;
}
