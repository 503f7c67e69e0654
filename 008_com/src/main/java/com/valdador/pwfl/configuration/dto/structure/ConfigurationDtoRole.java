/*
 * Configuration DTO for a role, identified by three string keys: role id, package id and process
 * definition id. Equality, hashing and the string form are all built from these three keys only,
 * so a role's identity never depends on its display name or other inherited state.
 */
package com.valdador.pwfl.configuration.dto.structure;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class ConfigurationDtoRole extends ConfigurationDtoConfigObject {

    @Getter
    @Setter
    private String roleId;

    @Getter
    @Setter
    private String packageId;

    @Getter
    @Setter
    private String processDefId;

    /**
     * Passes the name only to the base class as the display name and leaves all three keys null
     * until their setters are called.
     */
    public ConfigurationDtoRole(String displayName) {
        super(displayName);
    }

    /**
     * The exact class must match, so a subclass instance is never equal to a plain role.
     * Objects.equals counts two nulls as equal, so two roles built with no arguments compare
     * equal. Roles with the same three keys but different display names are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigurationDtoRole that = (ConfigurationDtoRole) o;
        return Objects.equals(roleId, that.roleId) &&
                Objects.equals(packageId, that.packageId) &&
                Objects.equals(processDefId, that.processDefId);
    }

    /**
     * Hashes the same three keys that equals compares, so equal roles always produce the same hash
     * in sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(roleId, packageId, processDefId);
    }

    /**
     * Leaves out the display name and inherited metadata and prints null for any unset key.
     */
    @Override
    public String toString() {
        return "ConfigurationDtoRole [roleId=" + roleId + ", packageId=" + packageId + ", processDefId=" + processDefId + "]";
    }

}
