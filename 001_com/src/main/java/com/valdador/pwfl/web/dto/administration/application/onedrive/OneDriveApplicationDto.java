/*
 * Mirrors a OneDrive application entity, copying its id, name, default flag and directory name in
 * through a constructor and back out through the entity's builder.
 */
package com.valdador.pwfl.web.dto.administration.application.onedrive;

import com.valdador.pwfl.administration.application.onedrive.OneDriveApplication;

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
public class OneDriveApplicationDto {

    private String id;
    private String name;
    private boolean defaultConfiguration;
    private String directoryName;


    /**
     * The entity must not be null, since each getter is called on it directly.
     */
    public OneDriveApplicationDto(OneDriveApplication entity){
        this.id = entity.getId();
        this.name = entity.getName();
        this.defaultConfiguration = entity.getDefaultConfiguration();
        this.directoryName = entity.getDirectoryName();
    }

    /**
     * Builds a new entity from only these four fields. No authentication id is held here, so none
     * is passed to the builder.
     */
    public OneDriveApplication toEntity(){
        return OneDriveApplication.builder()
                .id(this.id)
                .name(this.name)
                .defaultConfiguration(this.defaultConfiguration)
                .directoryName(this.directoryName)
                .build();
    }

}
