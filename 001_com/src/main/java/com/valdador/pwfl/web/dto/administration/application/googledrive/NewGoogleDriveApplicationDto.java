/*
 * Holds the input for creating a Google Drive application: an id, a name and the two flags that
 * are set on it.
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
public class NewGoogleDriveApplicationDto {

    private String id;
    private String name;
    private boolean defaultConfiguration;
    private boolean displayWithoutGrants;

}
