/*
 * An immutable tree of settings built by from out of raw properties, with a default for every key
 * except the connection's name, url and username, which become null when blank. withConnection
 * replaces only the connection and shares the other two parts. The driver class names are plain
 * strings and are not loaded here.
 */
package com.valdador.pwfl.config.database;

import java.util.Properties;

/**
 * Database settings of the home directory: the connection, the embedded database switch and the
 * threads monitoring task. Keys: {@code connection.name}, {@code connection.type} (a {@link Type}),
 * {@code connection.url}, {@code connection.username}, {@code connection.password},
 * {@code embedded.enabled}, {@code threadsMonitoring.task.delay} and
 * {@code threadsMonitoring.task.period} (seconds).
 */
public class DatabaseConfig {

    /**
     * from matches these names case-insensitively: it trims the value and upper-cases it before
     * calling valueOf.
     */
    public enum Type {
        POSTGRESQL("org.postgresql.Driver"),
        MSSQL("com.microsoft.sqlserver.jdbc.SQLServerDriver"),
        ORACLE("oracle.jdbc.OracleDriver");

        private final String driverClassName;

        Type(String driverClassName) {
            this.driverClassName = driverClassName;
        }

        public String driverClassName() {
            return driverClassName;
        }
    }

    /**
     * Name, url and username arrive trimmed or null; the password arrives exactly as written, or
     * empty.
     */
    public static class Connection {
        private final String name;
        private final Type type;
        private final String connectionUrl;
        private final String username;
        private final String password;

        public Connection(String name, Type type, String connectionUrl, String username, String password) {
            this.name = name;
            this.type = type;
            this.connectionUrl = connectionUrl;
            this.username = username;
            this.password = password;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public String getConnectionUrl() {
            return connectionUrl;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    public static class Embedded {
        private final boolean enabled;

        public Embedded(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class ThreadsMonitoring {
        private final Task task;

        public ThreadsMonitoring(Task task) {
            this.task = task;
        }

        public Task getTask() {
            return task;
        }

        /** Delay and period of the thread state dump, in seconds. */
        public static class Task {
            private final long delay;
            private final long period;

            public Task(long delay, long period) {
                this.delay = delay;
                this.period = period;
            }

            public long getDelay() {
                return delay;
            }

            public long getPeriod() {
                return period;
            }
        }
    }

    private final Connection connection;
    private final Embedded embedded;
    private final ThreadsMonitoring threadsMonitoring;

    public DatabaseConfig(Connection connection, Embedded embedded, ThreadsMonitoring threadsMonitoring) {
        this.connection = connection;
        this.embedded = embedded;
        this.threadsMonitoring = threadsMonitoring;
    }

    static DatabaseConfig from(Properties properties) {
        // A missing key gives POSTGRESQL, and " mssql " becomes MSSQL; an unknown value such as
        // "mysql", or a key that is present but blank, makes valueOf throw
        // IllegalArgumentException.
        String type = properties.getProperty("connection.type", Type.POSTGRESQL.name()).trim();
        // The password skips blankToNull, so surrounding spaces are kept and a missing key gives
        // "" rather than null.
        Connection connection = new Connection(
                blankToNull(properties.getProperty("connection.name")),
                Type.valueOf(type.toUpperCase()),
                blankToNull(properties.getProperty("connection.url")),
                blankToNull(properties.getProperty("connection.username")),
                properties.getProperty("connection.password", ""));
        // parseBoolean treats only "true", in any case, as true; "yes" or "1" leave the embedded
        // database off.
        Embedded embedded = new Embedded(Boolean.parseBoolean(properties.getProperty("embedded.enabled", "false").trim()));
        // Both default to 60 seconds; " 30 " parses as 30, while a blank or non-numeric value
        // throws NumberFormatException.
        ThreadsMonitoring threadsMonitoring = new ThreadsMonitoring(new ThreadsMonitoring.Task(
                Long.parseLong(properties.getProperty("threadsMonitoring.task.delay", "60").trim()),
                Long.parseLong(properties.getProperty("threadsMonitoring.task.period", "60").trim())));
        return new DatabaseConfig(connection, embedded, threadsMonitoring);
    }

    private static String blankToNull(String value) {
        // "  db " gives "db", and "   " or a missing key gives null.
        return value == null || value.isBlank() ? null : value.trim();
    }

    public Connection connection() {
        return connection;
    }

    public Embedded getEmbedded() {
        return embedded;
    }

    public ThreadsMonitoring getThreadsMonitoring() {
        return threadsMonitoring;
    }

    /**
     * Returns a new instance and leaves this one unchanged; the embedded and monitoring objects
     * are shared, not copied.
     */
    public DatabaseConfig withConnection(Connection connection) {
        return new DatabaseConfig(connection, embedded, threadsMonitoring);
    }
}
