/*
 * JPA entity stored in table pm_one_drive_app that holds one named OneDrive application setup,
 * with a flag for the default configuration and a directory name of at most 1024 characters.
 */
package com.valdador.pwfl.administration.application.onedrive;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "pm_one_drive_app")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class OneDriveApplication {

    /**
     * No generator is declared, so the string id must be set before the entity is persisted.
     */
    @Id
    private String id;
    @Column(nullable = false)
    private String name;
    @Column(nullable = false)
    private Boolean defaultConfiguration;
    @Column(nullable = false, length = 1024)
    private String directoryName;

}
