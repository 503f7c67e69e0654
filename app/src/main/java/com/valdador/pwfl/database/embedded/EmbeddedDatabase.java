/*
 * Runs a PostgreSQL server from the machine's programs on localhost. start initialises the data
 * directory on first use, starts the server, creates the database if that step has not completed,
 * and returns the connection settings. A marker file lets an interrupted first setup finish on the
 * next start. stop shuts the server down. Every command's output goes to one log file, and any
 * failure becomes an IllegalStateException.
 */
package com.valdador.pwfl.database.embedded;

import com.valdador.pwfl.config.database.DatabaseConfig;
import com.valdador.pwfl.config.home.HomeDirectory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A PostgreSQL server kept in the home directory ({@code database/data}), run with the machine's
 * PostgreSQL programs ({@code initdb}, {@code pg_ctl}, {@code createdb} on the PATH) on localhost,
 * port {@value #PORT}. Used when the home directory's settings enable it and name no connection.
 */
public class EmbeddedDatabase {

    public static final int PORT = 5433;
    public static final String DATABASE = "plusworkflow";
    public static final String USER = "plusworkflow";

    /**
     * Both paths lie under database/ in the home directory, and the marker file sits next to the
     * data directory.
     */
    private final Path dataDirectory;
    private final Path logFile;

    public EmbeddedDatabase(HomeDirectory homeDirectory) {
        this.dataDirectory = homeDirectory.path("database/data");
        this.logFile = homeDirectory.path("database/postgresql.log");
    }

    /**
     * Starts the server and returns its connection: a PostgreSQL JDBC URL on localhost at PORT,
     * with user USER and an empty password.
     */
    public DatabaseConfig.Connection start() {
        try {
            // The marker remains when an earlier run created the data directory but did not finish
            // createdb, so this start runs createdb again.
            Path pending = dataDirectory.resolveSibling("createdb.pending");
            boolean created = Files.exists(pending);
            // initdb writes PG_VERSION, so its absence means the directory has not been
            // initialised.
            if (!Files.exists(dataDirectory.resolve("PG_VERSION"))) {
                Files.createDirectories(dataDirectory);
                // The marker is written before initdb, so a failure at any later step leaves it in
                // place.
                Files.write(pending, new byte[0]);
                // Trust authentication lets the empty password in the returned connection work.
                run("initdb", "-D", dataDirectory.toString(), "-U", USER, "--auth=trust", "-E", "UTF8");
                created = true;
            }
            // -w waits until the server accepts connections, and -o passes the port and host to
            // the server.
            run("pg_ctl", "-D", dataDirectory.toString(), "-l", logFile.toString(), "-w",
                    "-o", "-p " + PORT + " -h localhost", "start");
            if (created) {
                run("createdb", "-h", "localhost", "-p", String.valueOf(PORT), "-U", USER, DATABASE);
                // The marker is removed only after createdb succeeds.
                Files.deleteIfExists(pending);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the embedded database in [" + dataDirectory + "]", e);
        }
        // The password is empty, which relies on the trust authentication set at initdb.
        return new DatabaseConfig.Connection(DATABASE, DatabaseConfig.Type.POSTGRESQL,
                "jdbc:postgresql://localhost:" + PORT + "/" + DATABASE, USER, "");
    }

    public void stop() {
        try {
            // Fast mode stops the server without waiting for its clients to disconnect, and -w
            // waits until the server is down.
            run("pg_ctl", "-D", dataDirectory.toString(), "-m", "fast", "-w", "stop");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot stop the embedded database in [" + dataDirectory + "]", e);
        }
    }

    /**
     * Runs one command, appends its output and errors to the log, and waits for it to finish. A
     * nonzero exit code becomes an IOException that names the log.
     */
    private void run(String... command) throws IOException {
        List<String> line = new ArrayList<>(Arrays.asList(command));
        Process process = new ProcessBuilder(line).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(logFile.toFile())).start();
        try {
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException(String.join(" ", line) + " exited with " + exit + ", see " + logFile);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again before the wait is reported as failed.
            Thread.currentThread().interrupt();
            throw new IOException(String.join(" ", line) + " interrupted", e);
        }
    }
}
