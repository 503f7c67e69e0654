/*
 * Carries a Google Drive application between the web layer and the entity, with its id, name and
 * two display flags, in both directions.
 */
package com.valdador.pwfl.web.dto.administration.application.googledrive;

import com.valdador.pwfl.administration.application.googledrive.GoogleDriveApplication;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GoogleDriveApplicationDto {

    private String id;
    private String name;
    private boolean defaultConfiguration;
    private boolean displayWithoutGrants;

    /**
     * Copies each field from the entity. getDefaultConfiguration is unboxed into the primitive
     * field, so a null value there throws NullPointerException.
     */
    public GoogleDriveApplicationDto(GoogleDriveApplication entity) {
        this.id = entity.getId();
        this.name = entity.getName();
        this.defaultConfiguration = entity.getDefaultConfiguration();
        this.displayWithoutGrants = entity.isDisplayWithoutGrants();
    }

    /**
     * Builds a new entity from all four fields, including the id.
     */
    public GoogleDriveApplication toEntity() {
        return GoogleDriveApplication.builder().id(id).name(name)
                .defaultConfiguration(defaultConfiguration)
                .displayWithoutGrants(displayWithoutGrants).build();
    }

}
