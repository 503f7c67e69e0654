/*
 * Carries the editable settings of a OneDrive application configuration, including an
 * authentication id; Lombok generates accessors, a builder and both constructors.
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
public class EditOneDriveApplicationDto {

    private String name;
    private boolean defaultConfiguration;
    private String authenticationId;
    private String directoryName;

}
