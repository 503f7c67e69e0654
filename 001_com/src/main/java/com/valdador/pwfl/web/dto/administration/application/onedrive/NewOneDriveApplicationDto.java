/*
 * Carries the values for creating a OneDrive application configuration: the same fields as the
 * edit form plus an id, with Lombok-generated accessors, builder and constructors.
 */
package com.valdador.pwfl.web.dto.administration.application.onedrive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class NewOneDriveApplicationDto {

    private String id;
    private String name;
    private boolean defaultConfiguration;
    private String authenticationId;
    private String directoryName;

}
