/*
 * Configuration DTO for a directory domain. It holds connection settings such as server, port,
 * bind user and password, TLS flags, and a set of attribute mapping strings. The domain name
 * serves as both the display name and the sole identity.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class ConfigurationDtoDomain extends ConfigurationDtoConfigObject {

    @Getter
    @Setter
    private String domainName;

    @Getter
    @Setter
    private String domainServerAddress;

    /**
     * The port and the two TLS flags are wrapper types, so null means "not set" and is kept apart
     * from zero or false.
     */
    @Getter
    @Setter
    private Long domainServerPort;

    @Getter
    @Setter
    private String domainUser;

    @Getter
    @Setter
    private String domainUserPassword;

    @Getter
    @Setter
    private String domainBaseSearch;

    @Getter
    @Setter
    private String usernameTemplate;

    @Getter
    @Setter
    private String usernameMapping;

    @Getter
    @Setter
    private String firstnameMapping;

    @Getter
    @Setter
    private String lastnameMapping;

    @Getter
    @Setter
    private String emailMapping;

    @Getter
    @Setter
    private String memberMapping;

    @Getter
    @Setter
    private String memberOfMapping;

    @Getter
    @Setter
    private String userAttributeMapping;

    @Getter
    @Setter
    private String groupAttributeMapping;

    @Getter
    @Setter
    private String numberMapping;

    @Getter
    @Setter
    private Boolean ldapOverSsl;

    @Getter
    @Setter
    private Boolean startTLS;

    /**
     * Uses the same name both for the base display name and for domainName, so the two start out
     * equal. The setters can later make them differ.
     */
    public ConfigurationDtoDomain(String domainName) {
        super(domainName);
        this.domainName = domainName;
    }

    /**
     * Compares domainName only. Two domains with the same name but different servers, ports or
     * mappings are equal, and two domains with a null name are equal as well.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigurationDtoDomain that = (ConfigurationDtoDomain) o;
        return Objects.equals(domainName, that.domainName);
    }

    /**
     * Hashes domainName alone so that it stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(domainName);
    }
}
