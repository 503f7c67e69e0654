/*
 * performHealthCheck runs the database check and then the home directory check, and keeps their
 * states in an insertion-ordered map under fixed keys. It folds those states, starting from UP,
 * into the worst one. A basic call leaves the map out and reports only that overall state. The
 * database check turns connection errors into DOWN instead of throwing them.
 */
package com.valdador.pwfl.health.service;

import com.valdador.pwfl.config.home.HomeDirectory;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.health.HealthStatusEnum;
import com.valdador.pwfl.health.dto.HealthStatus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Checks the parts the system cannot work without: the system database (DOWN when no connection
 * answers) and the home directory (WARNING when it cannot be written). The basic check answers the
 * overall state alone, the detailed one each check's state too.
 */
@Slf4j
@Service
public class HealthCheckServiceImpl {

    static final String DATABASE = "database";
    static final String HOME_DIRECTORY = "homeDirectory";

    public HealthStatus performHealthCheck(boolean basic) {
        Map<String, HealthStatusEnum> checks = new LinkedHashMap<>();
        checks.put(DATABASE, checkDatabase());
        checks.put(HOME_DIRECTORY, checkHomeDirectory());
        // Database UP and home WARNING give WARNING, and any DOWN gives DOWN, because worst keeps
        // the later enum constant.
        HealthStatusEnum status = checks.values().stream().reduce(HealthStatusEnum.UP, HealthStatusEnum::worst);
        return HealthStatus.builder()
                .status(status)
                .checks(basic ? null : checks)
                .build();
    }

    private HealthStatusEnum checkDatabase() {
        DataSource dataSource = DataSourceFactory.findDataSource().orElse(null);
        if (dataSource == null) {
            return HealthStatusEnum.DOWN;
        }
        try (Connection connection = dataSource.getConnection()) {
            // isValid waits up to 5 seconds; false or an exception means DOWN, and the connection
            // is closed either way.
            return connection.isValid(5) ? HealthStatusEnum.UP : HealthStatusEnum.DOWN;
        } catch (Exception e) {
            log.warn("Health check: no database connection", e);
            return HealthStatusEnum.DOWN;
        }
    }

    private HealthStatusEnum checkHomeDirectory() {
        String home = System.getProperty(HomeDirectory.SYSTEM_PROPERTY);
        if (home == null) {
            return HealthStatusEnum.WARNING;
        }
        Path path = Paths.get(home);
        // A missing path, a plain file or a read-only directory each give WARNING.
        return Files.isDirectory(path) && Files.isWritable(path) ? HealthStatusEnum.UP : HealthStatusEnum.WARNING;
    }
}
