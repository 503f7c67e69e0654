/*
 * Holds the fields a client may change on a Google Drive application: its name and two flags,
 * without an id.
 */
package com.valdador.pwfl.web.dto.administration.application.googledrive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EditGoogleDriveApplicationDto {

    private String name;
    private boolean defaultConfiguration;
    private boolean displayWithoutGrants;

}
