/*
 * Supplies Elasticsearch connection properties, either parsed from a file under the
 * plusworkflow.home directory or built-in defaults.
 */
package com.valdador.pwfl.indexer.client.config;

import com.valdador.pwfl.config.properties.PropertiesConfig;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;

public class ElasticPropertiesResolver {
    static final String CONFIG_FILE_PATH = "config/elastic.properties";

    @SneakyThrows
    public static ElasticProperties read() {
        // If the system property is unset, Paths.get receives null and throws
        // NullPointerException.
        Path path = Paths.get(System.getProperty("plusworkflow.home"), CONFIG_FILE_PATH);
        if (!Files.exists(path)) {
            // SneakyThrows lets this checked exception escape without a throws clause.
            throw new FileNotFoundException(CONFIG_FILE_PATH);
        }

        String currentFileContent = FileUtils.readFileToString(path.toFile(), StandardCharsets.UTF_8);
        return PropertiesConfig.read(currentFileContent)
                .withLocation(path)
                .mapInto(ElasticProperties.class);
    }

    public static ElasticProperties defaultConfig() {
        // Sets no username or password here, so ElasticConfig adds no authentication.
        return ElasticProperties.builder()
                .hostname("localhost")
                .port(9200)
                .build();
    }
}
