package com.valdador.pwfl.config;

import com.valdador.pwfl.config.home.HomeDirectory;

import java.util.Optional;

/**
 * Publishes the settings read at startup to the rest of the program, which reads the home
 * directory from the system property {@code plusworkflow.home}.
 */
public class Environment {

    /** Node id of this server when several share one database: system property or environment variable. */
    public static final String NODE_ID_PROPERTY = "plusworkflow.nodeId";
    public static final String NODE_ID_VARIABLE = "PLUSWORKFLOW_NODE_ID";

    public static void setupEnvironment(Config config) {
        System.setProperty(HomeDirectory.SYSTEM_PROPERTY, config.getHomeDirectory().getLocation().toString());
    }

    public static Optional<String> findNodeId() {
        String nodeId = System.getProperty(NODE_ID_PROPERTY, System.getenv(NODE_ID_VARIABLE));
        return Optional.ofNullable(nodeId).filter(id -> !id.isBlank());
    }
}
