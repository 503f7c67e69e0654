/*
 * Mirrors a Google API credential entity for the web layer, copying each field one to one in both
 * directions. The entity constructor reads the private key and client secret through their
 * decryption getters, so those two fields hold decrypted values. toEntity hands the same values
 * back to the builder's encrypted slots without changing them. The builder, the setters and both
 * constructors let callers fill the DTO either from a request or from a stored entity.
 */
package com.valdador.pwfl.web.dto.administration.authentication.googleApi;

import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthentication;
import com.valdador.pwfl.administration.authentication.googleApi.GoogleApiAuthenticationMethod;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Naming the builder class Builder makes it GoogleApiAuthenticationDto.Builder instead of Lombok's
 * default GoogleApiAuthenticationDtoBuilder.
 */
@Builder(builderClassName = "Builder")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class GoogleApiAuthenticationDto {
    private String id;
    private String name;
    private GoogleApiAuthenticationMethod authenticationMethod;
    /**
     * Boxed, so it can be null when never set, unlike the primitive active flag.
     */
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
    private boolean active = false;

    public GoogleApiAuthenticationDto(GoogleApiAuthentication googleApiAuthentication) {
        this.id = googleApiAuthentication.getId();
        this.name = googleApiAuthentication.getName();
        this.authenticationMethod = googleApiAuthentication.getAuthenticationMethod();
        this.defaultConfiguration = googleApiAuthentication.getDefaultConfiguration();
        this.type = googleApiAuthentication.getType();
        this.projectId = googleApiAuthentication.getProjectId();
        this.privateKeyId = googleApiAuthentication.getPrivateKeyId();
        // Decrypted on read; toEntity passes this same value to encryptedPrivateKey.
        this.privateKey = googleApiAuthentication.getDecryptedPrivateKey();
        this.clientEmail = googleApiAuthentication.getClientEmail();
        this.clientId = googleApiAuthentication.getClientId();
        this.authUri = googleApiAuthentication.getAuthUri();
        this.tokenUri = googleApiAuthentication.getTokenUri();
        this.authProviderX509CertUrl = googleApiAuthentication.getAuthProviderX509CertUrl();
        this.clientX509CertUrl = googleApiAuthentication.getClientX509CertUrl();
        this.universeDomain = googleApiAuthentication.getUniverseDomain();
        this.driveId = googleApiAuthentication.getDriveId();
        // Like the private key, this is decrypted on read and passed back unchanged as
        // encryptedClientSecret.
        this.clientSecret = googleApiAuthentication.getDecryptedClientSecret();
        this.active = googleApiAuthentication.isActive();
    }

    public GoogleApiAuthentication toEntity(){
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
