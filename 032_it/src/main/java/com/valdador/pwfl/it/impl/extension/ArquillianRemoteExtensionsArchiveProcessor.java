/*
 * Adds a service-provider entry to each archive it is given, naming ArquillianRemoteExtensions as
 * the RemoteLoadableExtension implementation; ArquillianExtensions registers it as an
 * ArchiveProcessor.
 */
package com.valdador.pwfl.it.impl.extension;

import com.valdador.pwfl.it.extension.general.ArchiveProcessor;

import org.jboss.arquillian.container.test.spi.RemoteLoadableExtension;
import org.jboss.shrinkwrap.api.spec.JavaArchive;

public class ArquillianRemoteExtensionsArchiveProcessor implements ArchiveProcessor {

    @Override
    public void process(JavaArchive archive) {
        archive.addAsServiceProvider(RemoteLoadableExtension.class, ArquillianRemoteExtensions.class);
    }
}
