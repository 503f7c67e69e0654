/*
 * Adds a resource named arquillian-devmode.properties holding devmode.active=true to each archive
 * it is given; ArquillianExtensions registers it only when DevMode.isActive() returns true.
 */
package com.valdador.pwfl.it.impl.extension.devmode;

import com.valdador.pwfl.it.extension.general.ArchiveProcessor;
import com.valdador.pwfl.it.util.PropertiesUtils;

import java.util.Properties;

import org.jboss.shrinkwrap.api.asset.Asset;
import org.jboss.shrinkwrap.api.asset.StringAsset;
import org.jboss.shrinkwrap.api.spec.JavaArchive;

public class DevModeArchiveProcessor implements ArchiveProcessor {

    @Override
    public void process(JavaArchive archive) {
        Properties properties = new Properties();
        properties.put("devmode.active", "true");

        Asset asset = new StringAsset(PropertiesUtils.propertiesAsString(properties));
        archive.addAsResource(asset, "arquillian-devmode.properties");
    }
}
