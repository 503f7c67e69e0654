/*
 * Install reply that adds whether the plugin key was already installed and, when it was, the
 * version read from the uploaded archive.
 */
package com.valdador.pwfl.web.controller.api.plugin;

import com.valdador.pwfl.web.support.ajax.EntityRestResult;
import com.valdador.pwfl.web.support.plugin.PluginInformation;

import lombok.Getter;
import lombok.Setter;

public class PluginInstallationResult extends EntityRestResult<PluginInformation> {

    @Getter
    @Setter
    private Boolean alreadyInstalled;

    @Getter
    @Setter
    private String newVersion;

    public PluginInstallationResult(boolean success) {
        super(success);
    }
}
