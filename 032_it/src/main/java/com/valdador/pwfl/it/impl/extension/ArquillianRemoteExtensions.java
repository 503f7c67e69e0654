/*
 * Registers nothing on the container side; ArquillianRemoteExtensionsArchiveProcessor names it as
 * the RemoteLoadableExtension provider in processed archives.
 */
package com.valdador.pwfl.it.impl.extension;

import com.valdador.pwfl.it.extension.general.DeploymentResource;

import org.jboss.arquillian.container.test.spi.RemoteLoadableExtension;

@DeploymentResource
public class ArquillianRemoteExtensions implements RemoteLoadableExtension {

    @Override
    public void register(ExtensionBuilder builder) {
    }
}
