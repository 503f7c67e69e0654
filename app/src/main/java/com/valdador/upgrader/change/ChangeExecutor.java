/*
 * Applies one change to the database and reports the outcome rather than throwing. execute opens a
 * connection from the data source and lets Liquibase pick the database implementation for it. It
 * then runs the change log that ChangeResource resolves next to the change file, and only after
 * that records the change's version through ChangeLogRepository.
 */
package com.valdador.upgrader.change;

import com.valdador.upgrader.database.ChangeLogRepository;
import com.valdador.upgrader.database.DbVersion;

import java.sql.Connection;

import javax.sql.DataSource;

import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

/**
 * Runs a change's Liquibase change log on the data source and, when it succeeds, records the
 * change's version as the project's database version.
 */
public class ChangeExecutor {

    private final DataSource dataSource;

    private final ChangeLogRepository changeLogRepository;

    private final ChangeResource changeResource;

    public ChangeExecutor(DataSource dataSource, ChangeLogRepository changeLogRepository, ChangeResource changeResource) {
        this.dataSource = dataSource;
        this.changeLogRepository = changeLogRepository;
        this.changeResource = changeResource;
    }

    public ChangeResult execute(Change change) {
        // Each change gets its own connection, and it is closed when execute returns, whether the
        // change succeeded or not.
        try (Connection connection = dataSource.getConnection()) {
            Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection));
            Liquibase liquibase = new Liquibase(changeResource.resolve(change.getFile()),
                    new ClassLoaderResourceAccessor(changeResource.getResourceLoader().getClassLoader()), database);
            // Empty contexts and an empty label expression mean Liquibase filters no change sets
            // by context or label.
            liquibase.update(new Contexts(), new LabelExpression());
            changeLogRepository.updateDbVersion(new DbVersion(change.getProject(), change.getVersion()));
            return new ChangeResult(change, ChangeResult.ExecutionStatus.EXECUTED, null);
        } catch (Exception e) {
            // Any exception, from Liquibase or from recording the version, becomes a FAILED result
            // that carries it, so the caller decides whether to stop. If only the recording fails,
            // the result is FAILED even though the change log has already run.
            return new ChangeResult(change, ChangeResult.ExecutionStatus.FAILED, e);
        }
    }
}
