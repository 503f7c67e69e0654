package com.valdador.pwfl.it.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.jboss.shrinkwrap.api.Archive;
import org.jboss.shrinkwrap.api.Node;
import org.jboss.shrinkwrap.api.asset.Asset;
import org.springframework.util.Assert;

/**
 * Utility class for Shrinkwrap API.
 */
public abstract class ShrinkWrapUtils {

    public static String readAssetAsString(Asset asset) throws IOException {
        Assert.notNull(asset);
        InputStream input = asset.openStream();
        try {
            StringWriter content = new StringWriter();
            // Copying to a Writer decodes the bytes with the platform default charset.
            IOUtils.copy(input, content);
            return content.toString();
        } finally {
            // Closed even when reading fails; errors on close are swallowed.
            IOUtils.closeQuietly(input);
        }
    }

    /**
     * Read archive resource as string.
     *
     * @param path
     *            resource path
     * @param archive
     *            resource archive
     * @return string with resource content or null if not found
     * @throws IOException
     *             when resource cannot be read
     * @see #readAssetAsString(Asset)
     */
    public static String readAssetAsString(String path, Archive<?> archive) throws IOException {
        Assert.notNull(path);
        Assert.notNull(archive);
        // A missing path gives null. A directory node has no asset, so it fails the assertion in
        // readAssetAsString(Asset).
        Node node = archive.get(path);
        if (node != null) {
            return readAssetAsString(node.getAsset());
        }
        return null;
    }

}
