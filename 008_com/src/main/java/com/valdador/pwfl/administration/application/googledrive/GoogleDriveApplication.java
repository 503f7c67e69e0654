/*
 * JPA entity mapped to table pm_google_drive_app and keyed by a String id, with Lombok generating
 * accessors, both constructors and a builder.
 */
package com.valdador.pwfl.administration.application.googledrive;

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
@Table(name = "pm_google_drive_app")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GoogleDriveApplication {
    @Id
    private String id;
    @Column(nullable = false)
    private String name;
    @Column(nullable = false)
    private Boolean defaultConfiguration;
    @Column(nullable = false)
    @Builder.Default
    private boolean displayWithoutGrants = true;
}
