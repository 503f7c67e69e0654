/*
 * Builds a single static Experimental from config/experimental.properties under the directory
 * named by the plusworkflow.home system property. It exposes that instance as a Spring bean and
 * also through a static getter for code outside Spring. initialize must run before either
 * accessor, because both pass the field through requireNonNull and throw NullPointerException
 * while it is still unset.
 */
package com.valdador.pwfl.experimental;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Properties;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ExperimentalConfiguration {

    private static final Logger log = LoggerFactory.getLogger(ExperimentalConfiguration.class);
    private static final String HOME_DIRECTORY = "plusworkflow.home";
    private static final String EXPERIMENTAL_CONFIG_RELATIVE_PATH = "config/experimental.properties";

    /**
     * The instance is static so that the bean and static callers share one object, and so that it
     * outlives a restart of the Spring context.
     */
    private static Experimental EXPERIMENTAL_INSTANCE;

    @Bean
    public Experimental experimental() throws IOException {
        // The bean does not load anything itself; it returns the instance that initialize already
        // built.
        return Objects.requireNonNull(EXPERIMENTAL_INSTANCE);
    }

    @SneakyThrows
    public static void initialize() {
        // A second call (a restart of the web application) keeps the loaded flags, so they never change at runtime.
        if (EXPERIMENTAL_INSTANCE != null) {
            return;
        }

        String plusworkflowHomePath = System.getProperty(HOME_DIRECTORY);
        // With a home of /opt/pw this resolves to /opt/pw/config/experimental.properties.
        File experimentalConfig = Paths.get(plusworkflowHomePath, EXPERIMENTAL_CONFIG_RELATIVE_PATH).toFile();
        Properties experimentalProperties = new Properties();

        // a missing file leaves all experimental features disabled
        try (FileInputStream defaultFileStream = new FileInputStream(experimentalConfig)) {
            experimentalProperties.load(defaultFileStream);
            log.info("Experimental features file was successfully loaded. Properties in file: " + experimentalProperties.size());
            // Logs every key and value once at load time, which shows which flags were active.
            experimentalProperties.forEach((key, value) -> log.info("Feature flag: " + key + " has value: " + value));
        } catch (FileNotFoundException e) {
            log.info("Cannot find file. Skipping");
        }

        // The instance is created even when the file is missing, with empty properties, so
        // hasFeature then returns false for every flag.
        EXPERIMENTAL_INSTANCE = new Experimental(experimentalProperties);
    }

    public static Experimental getExperimentalInstance() {
        return Objects.requireNonNull(EXPERIMENTAL_INSTANCE);
    }

}
