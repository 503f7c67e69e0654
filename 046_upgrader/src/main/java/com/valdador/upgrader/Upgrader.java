/*
 * Upgrades a project's database by parsing change definitions from a change file, ordering them
 * with a version comparator, and running a version-selected slice of them through an executor. An
 * Upgrader is assembled through its Builder, and the default executor shares the same changelog
 * repository that tracks the project's version. Each upgrade call swaps in the resource loader's
 * class loader as the thread context class loader, makes sure a version entry exists for the
 * project, and executes changes in order. It collects each result in an UpgradeStatus, which also
 * travels inside any UpgradeFailedException.
 */
package com.valdador.upgrader;

import com.valdador.upgrader.change.Change;
import com.valdador.upgrader.change.ChangeExecutor;
import com.valdador.upgrader.change.ChangeResource;
import com.valdador.upgrader.change.ChangeResult;
import com.valdador.upgrader.change.Changes;
import com.valdador.upgrader.change.DefaultVersionComparator;
import com.valdador.upgrader.database.ChangeLogRepository;
import com.valdador.upgrader.database.DbVersion;
import com.valdador.upgrader.database.NoDbVersionException;
import com.valdador.upgrader.xml.ChangesParser;

import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ResourceLoader;
import org.springframework.util.Assert;

/**
 * Main class of upgrader
 */
public class Upgrader {

    private static final Logger log = LoggerFactory.getLogger(Upgrader.class);

    private final String project;

    private final ChangeResource changeResource;

    private final ChangesParser changesParser;

    private final ChangeExecutor changeExecutor;

    private final ChangeLogRepository changeLogRepository;

    /**
     * Defaults to false, so a missing version entry is created with a null version. When true, the
     * NoDbVersionException from initDbVersionForProject reaches the upgrade methods, which wrap it
     * into UpgradeFailedException.
     */
    private boolean requiredDbVersion;

    public static Builder create() {
        return new Builder();
    }

    /**
     * dataSource and project are asserted non-null. resourceLoader must also be set, because its
     * class loader is read before anything else is built.
     */
    private Upgrader(Builder builder) {
        Assert.notNull(builder.dataSource, "[Assertion failed] - this argument is required; it must not be null");
        Assert.notNull(builder.project, "[Assertion failed] - this argument is required; it must not be null");

        // The context class loader is switched while the collaborators are constructed and is
        // restored in finally, even if a constructor throws.
        ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(builder.resourceLoader.getClassLoader());
            this.project = builder.project;
            this.changeResource = new ChangeResource(builder.changeFile, builder.resourceLoader);
            // Collaborators passed to the Builder win over defaults. changeLogRepository is
            // assigned before changeExecutor so that the default executor receives this same
            // repository instance.
            this.changesParser = builder.changesParser == null ? new ChangesParser() : builder.changesParser;
            this.changeLogRepository = builder.changeLogRepository == null ? new ChangeLogRepository(builder.dataSource)
                    : builder.changeLogRepository;
            this.changeExecutor = builder.changeExecutor == null ? new ChangeExecutor(builder.dataSource, changeLogRepository, changeResource)
                    : builder.changeExecutor;
        } finally {
            Thread.currentThread().setContextClassLoader(previousContextClassLoader);
        }
    }

    /**
     * Upgrades database to last registered version stored in changelog. If there is no values in changelog than
     * all changes will be executed.
     *
     * @return {@link UpgradeStatus} object
     */
    public UpgradeStatus upgrade() {
        // A null start version makes upgrade(String) read the version stored in the changelog
        // instead.
        return upgrade(null);
    }

    /**
     * Upgrades database starting from given version
     *
     * @param fromVersion fromVersion
     * @return {@link UpgradeStatus} object
     */
    public UpgradeStatus upgrade(String fromVersion) {
        ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
        // Created outside the try so that the catch blocks can attach whatever results were
        // collected before the failure.
        UpgradeStatus upgradeStatus = new UpgradeStatus();
        try {
            Thread.currentThread().setContextClassLoader(changeResource.getResourceLoader().getClassLoader());
            // Must run before the getDbVersion call below, because it creates the entry when
            // absent. A freshly created entry has a null version, so every parsed change is
            // selected.
            initDbVersionForProject(project);
            if (fromVersion == null) {
                // Only consulted when the caller gave no explicit version, so an explicit
                // fromVersion overrides the stored one.
                fromVersion = changeLogRepository.getDbVersion(project);
            }
            List<Change> changesList = changesParser.parse(changeResource, project);
            Changes changes = new Changes(new DefaultVersionComparator(), changesList);
            return executeChanges(changes, fromVersion, upgradeStatus, false);
        } catch (UpgradeFailedException e) {
            throw e;
        } catch (Exception e) {
            throw new UpgradeFailedException(project, upgradeStatus, e);
        } finally {
            Thread.currentThread().setContextClassLoader(previousContextClassLoader);
        }
    }

    /**
     * Selects changes up to toVersion instead of from a start version and never reads the stored
     * version. A null toVersion executes every parsed change.
     */
    public UpgradeStatus upgradeToVersion(String toVersion) {
        ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
        UpgradeStatus upgradeStatus = new UpgradeStatus();
        try {
            Thread.currentThread().setContextClassLoader(changeResource.getResourceLoader().getClassLoader());
            initDbVersionForProject(project);
            List<Change> changesList = changesParser.parse(changeResource, project);
            Changes changes = new Changes(new DefaultVersionComparator(), changesList);
            return executeChanges(changes, toVersion, upgradeStatus, true);
        } catch (UpgradeFailedException e) {
            throw e;
        } catch (Exception e) {
            throw new UpgradeFailedException(project, upgradeStatus, e);
        } finally {
            Thread.currentThread().setContextClassLoader(previousContextClassLoader);
        }
    }

    /**
     * The returned version is discarded; the call only probes whether the project has an entry.
     */
    private void initDbVersionForProject(String project) {
        try {
            changeLogRepository.getDbVersion(project);
        } catch (NoDbVersionException e) {
            if (isRequiredDbVersion()) {
                throw e;
            } else {
                changeLogRepository.addDbVersion(new DbVersion(project, null));
            }
        }
    }

    /**
     * Runs the selected changes in list order and stops at the first failing change that is both
     * fail-on-error and mandatory. The toVersion flag chooses both the log wording and how the
     * version bounds the selection.
     */
    private UpgradeStatus executeChanges(Changes changes, String version, UpgradeStatus upgradeStatus, boolean toVersion) {
        if (toVersion) {
            log.info("Upgrading project '{}' to version {}. ", project, (version != null ? version : "<none> (all changes will be executed)"));
        } else {
            log.info("Upgrading project '{}' to current version starting from {}. ", project, (version != null ? version : "<none> (all changes will be executed)"));
        }
        List<Change> changesToExecute = toVersion ? getChangesToVersionToExecute(changes, version) : getChangesToExecute(changes, version);
        for (Change change : changesToExecute) {
            ChangeResult changeResults = changeExecutor.execute(change);
            // Added before the failure check so that a thrown UpgradeFailedException already holds
            // the failing change's result.
            upgradeStatus.addChangeResult(changeResults);
            // Both flags are needed to act. A failure without fail-on-error falls through to the
            // status log below, just like a success.
            if (changeResults.isFailed() && change.isFailOnError()) {
                if (change.isMandatory()) {
                    log.info("Execution od changes was interrupted , because execution of mandatory change {} failed. Caused: ", change, changeResults.getException());
                    throw new UpgradeFailedException(project, upgradeStatus);
                } else {
                    // The loop continues, so later changes still run. The caller sees this failure
                    // only through the returned status.
                    log.info("Execution of not mandatory change {} failed. Continuing execution of rest changes. Caused: ", change, changeResults.getException());
                }
            }
            log.info("Change {} executed with status: {}", change, changeResults.getExecutionStatus());
        }
        return upgradeStatus;
    }

    /**
     * With a null version, nothing is filtered and every change is returned; otherwise the slicing
     * is delegated to Changes.
     */
    private List<Change> getChangesToExecute(Changes changes, String fromVersion) {
        if (fromVersion != null) {
            return changes.getChangesFromVersion(fromVersion);
        } else {
            return changes.getChanges();
        }
    }

    /**
     * Mirrors getChangesToExecute, but it bounds the list by a target version rather than a start
     * version.
     */
    private List<Change> getChangesToVersionToExecute(Changes changes, String toVersion) {
        if (toVersion != null) {
            return changes.getChangesToVersion(toVersion);
        } else {
            return changes.getChanges();
        }
    }

    public boolean isRequiredDbVersion() {
        return requiredDbVersion;
    }

    /**
     * Not exposed on the Builder, so it must be set on the built instance before calling an
     * upgrade method to have any effect.
     */
    public void setRequiredDbVersion(boolean requiredDbVersion) {
        this.requiredDbVersion = requiredDbVersion;
    }

    /**
     * Collects settings with chained setters. The parser, executor and repository setters are
     * package-private, allowing same-package code to substitute collaborators, while public
     * callers get the defaults built from dataSource.
     */
    public static class Builder {

        private DataSource dataSource;

        private String project;

        /**
         * Passed together with resourceLoader to ChangeResource to locate the change definitions.
         */
        private String changeFile;

        private ResourceLoader resourceLoader;

        private ChangesParser changesParser;

        private ChangeExecutor changeExecutor;

        private ChangeLogRepository changeLogRepository;

        public Builder dataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder project(String project) {
            this.project = project;
            return this;
        }

        public Builder changeFile(String changeFile) {
            this.changeFile = changeFile;
            return this;
        }

        public Builder resourceLoader(ResourceLoader resourceLoader) {
            this.resourceLoader = resourceLoader;
            return this;
        }

        Builder changesParser(ChangesParser changesParser) {
            this.changesParser = changesParser;
            return this;
        }

        Builder changeExecutor(ChangeExecutor changeExecutor) {
            this.changeExecutor = changeExecutor;
            return this;
        }

        Builder changeLogRepository(ChangeLogRepository changeLogRepository) {
            this.changeLogRepository = changeLogRepository;
            return this;
        }

        /**
         * Each call builds a new Upgrader from the current builder state, running the
         * constructor's null checks and default wiring.
         */
        public Upgrader build() {
            return new Upgrader(this);
        }

    }

}
