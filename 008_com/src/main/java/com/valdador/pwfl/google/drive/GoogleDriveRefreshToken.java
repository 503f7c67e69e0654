/*
 * JPA entity for table pm_google_drive_refresh_token, with Lombok generating accessors,
 * constructors and a builder. Each row pairs a refresh token of up to 4000 characters with a
 * Google API auth id, and both are required.
 */
package com.valdador.pwfl.google.drive;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "pm_google_drive_refresh_token")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GoogleDriveRefreshToken {

    private static final String SEQ = "pm_g_drive_refresh_token_seq";

    /**
     * Leave unset when building a new row so the named sequence supplies it on persist.
     */
    @Id
    @Column(nullable = false)
    @GeneratedValue(generator = SEQ, strategy = GenerationType.AUTO)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(length = 4000, nullable = false)
    private String refreshToken;

    @Column(nullable = false)
    private String googleApiAuthId;

}
