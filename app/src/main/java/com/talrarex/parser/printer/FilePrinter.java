package com.talrarex.parser.printer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Writes translations as a UTF-8 bundle file of "key=value" lines, in the map's order.
 */
public class FilePrinter {

    private final File file;

    public FilePrinter(File file) {
        this.file = file;
    }

    public void printProperties(Map<String, String> properties) throws IOException {
        StringBuilder builder = new StringBuilder();
        properties.forEach((key, value) -> builder.append(key).append('=').append(escape(value)).append("\r\n"));
        Files.write(file.toPath(), builder.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Escapes what a properties line can not hold as it is: backslashes, line breaks and leading
     * blanks, so that the bundle reads the text back unchanged.
     */
    public static String escape(String value) {
        if (value == null) {
            return "";
        }
        String escaped = value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
        return escaped.startsWith(" ") || escaped.startsWith("\t") ? "\\" + escaped : escaped;
    }
}
