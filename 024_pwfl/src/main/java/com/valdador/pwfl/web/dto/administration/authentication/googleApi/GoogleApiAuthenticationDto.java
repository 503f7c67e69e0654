/*
 * Carries a Google API authentication configuration between the web layer and the
 * GoogleApiAuthentication entity, with fields for both service-account keys and OAuth client
 * details. The copying constructor reads the entity's decrypted private key and client secret.
 * toEntity passes these plain values back into the entity's encrypted-named fields.
 */
package com.valdador.pwfl.web.dto.administration.authentication.googleApi;

import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthentication;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthenticationMethod;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Builder(builderClassName = "Builder")
@Getter
@Setter
public class GoogleApiAuthenticationDto {
    private String id;
    private String name;
    private GoogleApiAuthenticationMethod authenticationMethod;
    private Boolean defaultConfiguration;
    private String type;
    private String projectId;
    private String privateKeyId;
    private String privateKey;
    private String clientEmail;
    private String clientId;
    private String authUri;
    private String tokenUri;
    private String authProviderX509CertUrl;
    private String clientX509CertUrl;
    private String universeDomain;
    private String driveId;
    private String clientSecret;
    /**
     * Starts as false for objects made with the no-argument constructor.
     */
    private boolean active = false;

    /**
     * Copies every field from the given entity, which must not be null.
     */
    public GoogleApiAuthenticationDto(GoogleApiAuthentication authentication) {
        this.id = authentication.getId();
        this.name = authentication.getName();
        this.authenticationMethod = authentication.getAuthenticationMethod();
        this.defaultConfiguration = authentication.getDefaultConfiguration();
        this.type = authentication.getType();
        this.projectId = authentication.getProjectId();
        this.privateKeyId = authentication.getPrivateKeyId();
        // Decrypted here, so this object holds the private key in plain form.
        this.privateKey = authentication.getDecryptedPrivateKey();
        this.clientEmail = authentication.getClientEmail();
        this.clientId = authentication.getClientId();
        this.authUri = authentication.getAuthUri();
        this.tokenUri = authentication.getTokenUri();
        this.authProviderX509CertUrl = authentication.getAuthProviderX509CertUrl();
        this.clientX509CertUrl = authentication.getClientX509CertUrl();
        this.universeDomain = authentication.getUniverseDomain();
        this.driveId = authentication.getDriveId();
        // Also decrypted, like the private key.
        this.clientSecret = authentication.getDecryptedClientSecret();
        this.active = authentication.isActive();
    }

    /**
     * Builds a new entity from the current field values, mapping each field of this object to its
     * entity counterpart.
     */
    public GoogleApiAuthentication toEntity() {
        return GoogleApiAuthentication.builder()
                .id(this.id)
                .name(this.name)
                .authenticationMethod(this.authenticationMethod)
                .defaultConfiguration(this.defaultConfiguration)
                .type(this.type)
                .projectId(this.projectId)
                .privateKeyId(this.privateKeyId)
                .encryptedPrivateKey(this.privateKey)
                .clientEmail(this.clientEmail)
                .clientId(this.clientId)
                .authUri(this.authUri)
                .tokenUri(this.tokenUri)
                .authProviderX509CertUrl(this.authProviderX509CertUrl)
                .clientX509CertUrl(this.clientX509CertUrl)
                .universeDomain(this.universeDomain)
                .driveId(this.driveId)
                .encryptedClientSecret(this.clientSecret)
                .active(this.active)
                .build();
    }
}
