/*
 * Reads and changes logger levels in the live Log4j configuration, and remembers what it changed
 * so the change can be undone. Setting a level either overrides an existing logger configuration,
 * first saving its configured level in configuredLevels, or adds a new one and records its name in
 * addedLoggers. Resetting consults these two collections to restore a level or remove a logger.
 * Every change ends with updateLoggers so running loggers pick up the new levels. Writers are
 * synchronized on the service, while the listing reads the concurrent collections without the
 * lock.
 */
package com.valdador.pwfl.administration.logs.service;

import com.valdador.pwfl.administration.logs.dto.LoggerDto;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.springframework.stereotype.Service;

/**
 * The levels of the loggers of the running Log4j configuration. A level set at run time can be
 * reset: a logger the configuration did not hold is removed again (it inherits its parent's
 * level), one it held gets its configured level back.
 */
@Service
public class LoggerService {

    /**
     * The root logger's configuration name is the empty string; callers use this name for it in
     * both directions.
     */
    static final String ROOT = "ROOT";

    /** The configured level of each configured logger changed at run time. */
    private final Map<String, Level> configuredLevels = new ConcurrentHashMap<>();

    /** The loggers added to the configuration at run time. */
    private final Set<String> addedLoggers = ConcurrentHashMap.newKeySet();

    public List<LoggerDto> getCurrentLoggersConfigurations() {
        List<LoggerDto> loggers = new ArrayList<>();
        for (LoggerConfig config : configuration().getLoggers().values()) {
            // isChanged gets the raw name, which matches the empty key that configName produces
            // for the root.
            String name = config.getName().isEmpty() ? ROOT : config.getName();
            loggers.add(new LoggerDto(name, String.valueOf(config.getLevel()), isChanged(config.getName())));
        }
        loggers.sort(Comparator.comparing(LoggerDto::name));
        return loggers;
    }

    public synchronized void setLoggerLevel(String loggerName, String levelName) {
        // Level.toLevel with a null default yields null for an unknown name, so a typo is rejected
        // instead of silently picking some level.
        Level level = Level.toLevel(levelName, null);
        if (level == null) {
            throw new ServiceException("Unknown log level: " + levelName);
        }
        String name = configName(loggerName);
        Configuration configuration = configuration();
        LoggerConfig config = configuration.getLoggers().get(name);
        if (config == null) {
            // Additive, so the new logger still passes events on to its parent's appenders, as it
            // did while it inherited.
            config = new LoggerConfig(name, level, true);
            configuration.addLogger(name, config);
            addedLoggers.add(name);
        } else {
            // Only the first change saves the level: after WARN, then DEBUG, then TRACE, a reset
            // goes back to WARN, not DEBUG.
            if (!configuredLevels.containsKey(name)) {
                configuredLevels.put(name, config.getLevel());
            }
            config.setLevel(level);
        }
        context().updateLoggers();
    }

    public synchronized void resetLoggerLevel(String loggerName) {
        reset(configName(loggerName));
        context().updateLoggers();
    }

    public synchronized void resetAllLoggersLevel() {
        // The keys are copied because reset removes entries from the very collections being
        // walked.
        new ArrayList<>(configuredLevels.keySet()).forEach(this::reset);
        new ArrayList<>(addedLoggers).forEach(this::reset);
        context().updateLoggers();
    }

    private boolean isChanged(String name) {
        return configuredLevels.containsKey(name) || addedLoggers.contains(name);
    }

    /**
     * A logger added here is removed outright, after which it inherits its parent's level again;
     * otherwise the saved level is restored if the logger still exists.
     */
    private void reset(String name) {
        Configuration configuration = configuration();
        if (addedLoggers.remove(name)) {
            configuration.removeLogger(name);
            return;
        }
        Level configured = configuredLevels.remove(name);
        LoggerConfig config = configuration.getLoggers().get(name);
        if (configured != null && config != null) {
            config.setLevel(configured);
        }
    }

    private static String configName(String loggerName) {
        return loggerName.equalsIgnoreCase(ROOT) ? "" : loggerName;
    }

    private static LoggerContext context() {
        return (LoggerContext) LogManager.getContext(false);
    }

    private static Configuration configuration() {
        return context().getConfiguration();
    }
}
