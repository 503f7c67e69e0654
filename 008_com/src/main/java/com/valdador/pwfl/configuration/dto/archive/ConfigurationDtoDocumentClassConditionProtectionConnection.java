/*
 * Mutable bean holding one connection entry: a group flag, a resource ID and a logical connection
 * string, each reached only through its own getter and setter, on top of the config-object base
 * type.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

public class ConfigurationDtoDocumentClassConditionProtectionConnection extends ConfigurationDtoConfigObject{
    /**
     * Defaults to false until setGroup is called; resourceId and logicalConnection stay null until
     * set.
     */
    private boolean group;
    private String resourceId;
    private String logicalConnection;

    public boolean isGroup() {
        return group;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getLogicalConnection() {
        return logicalConnection;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setLogicalConnection(String logicalConnection) {
        this.logicalConnection = logicalConnection;
    }
}
