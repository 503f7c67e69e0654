package com.valdador.plugin.framework;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;


/**
 * What a plugin's installed content is: the SHA-256 of its archive and the revision it was installed in.
 */
public record ContentId(String digest, int revision) {

    public static ContentId of(Path archive, int revision) throws IOException {
        try {
            return new ContentId(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(archive))), revision);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return digest + "#" + revision;
    }
}
