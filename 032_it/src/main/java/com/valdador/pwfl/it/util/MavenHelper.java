package com.valdador.pwfl.it.util;

import java.io.File;
import java.util.Set;

import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.apache.maven.settings.Settings;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.impl.DefaultServiceLocator;
import org.eclipse.aether.repository.LocalArtifactRequest;
import org.eclipse.aether.repository.LocalArtifactResult;
import org.eclipse.aether.repository.LocalRepository;
import org.eclipse.aether.repository.LocalRepositoryManager;
import org.jboss.shrinkwrap.resolver.api.maven.Maven;
import org.jboss.shrinkwrap.resolver.api.maven.MavenWorkingSession;
import org.jboss.shrinkwrap.resolver.api.maven.PackagingType;
import org.jboss.shrinkwrap.resolver.api.maven.coordinate.MavenCoordinate;
import org.jboss.shrinkwrap.resolver.api.maven.coordinate.MavenCoordinates;
import org.jboss.shrinkwrap.resolver.api.maven.coordinate.MavenDependency;
import org.jboss.shrinkwrap.resolver.impl.maven.ConfigurableMavenResolverSystemImpl;
import org.jboss.shrinkwrap.resolver.impl.maven.bootstrap.MavenSettingsBuilder;
import org.springframework.util.Assert;

/**
 * Utility class providing various helper method for managing dependencies
 * inside pom file.
 */
public abstract class MavenHelper {

    /**
     * Create offline Maven configuration based on given pom file.
     *
     * @param pomFile
     *            maven pom file
     * @return offline Maven working session
     */
    public static MavenWorkingSession createMavenOfflineSession(File pomFile) {
        Assert.notNull(pomFile, "Pom file must not be null");
        Assert.isTrue(pomFile.exists(), "Pom file does not exist");
        // The cast to the implementation class gives access to getMavenWorkingSession and fails
        // with ClassCastException if configureResolver returns another type. workOffline means
        // nothing is downloaded.
        ConfigurableMavenResolverSystemImpl maven = (ConfigurableMavenResolverSystemImpl) Maven.configureResolver()
                .workOffline();
        // The returned resolver is ignored; the loaded POM is read back through
        // getMavenWorkingSession below.
        maven.loadPomFromFile(pomFile);
        return maven.getMavenWorkingSession();
    }

    /**
     * Find dependency with given traits inside custom dependency list
     * ({@link MavenDependency#getType()},
     * {@link MavenDependency#getGroupId()} and
     * {@link MavenDependency#getArtifactId()} are checked). Both declared and
     * managed dependencies are checked.
     *
     * @param session
     *            Maven working session
     * @param groupId
     *            dependency group id
     * @param artifactId
     *            dependency artifact id
     * @param type
     *            dependency type (ex. jar or war)
     * @return found dependency
     */
    public static MavenDependency findDependency(MavenWorkingSession session, String groupId, String artifactId,
            String type) {
        Assert.notNull(session, "Maven session must not be null");
        // Declared dependencies take precedence; dependencyManagement is searched only when no
        // declared dependency matches.
        MavenDependency found = findDependency(session.getDeclaredDependencies(), groupId, artifactId, type);
        if (found == null) {
            found = findDependency(session.getDependencyManagement(), groupId, artifactId, type);
        }
        // null when neither list has a match.
        return found;
    }

    /**
     * Convert maven dependency to maven coordinate.
     *
     * @param dependency
     *            maven dependency
     * @return maven coordinate
     */
    public static MavenCoordinate createCoordinate(MavenDependency dependency) {
        // All five parts are copied, so the classifier survives into the artifact.
        return MavenCoordinates.createCoordinate(dependency.getGroupId(), dependency.getArtifactId(),
                dependency.getVersion(), dependency.getType(), dependency.getClassifier());
    }

    /**
     * Convert maven coordinate to artifact.
     *
     * @param coordinate
     *            maven coordinate to convert
     * @return maven artifact based on coordinate
     */
    public static Artifact createArtifact(MavenCoordinate coordinate) {
        // Goes through the canonical string groupId:artifactId:packaging:classifier:version, which
        // DefaultArtifact parses back, for example "org.example:lib:jar:tests:1.0".
        return new DefaultArtifact(coordinate.toCanonicalForm());
    }

    /**
     * Find dependency with given traits inside custom dependency list
     * ({@link MavenDependency#getType()},
     * {@link MavenDependency#getGroupId()} and
     * {@link MavenDependency#getArtifactId()} are checked).
     *
     * @param dependencies
     *            dependencies to search
     * @param groupId
     *            dependency group id
     * @param artifactId
     *            dependency artifact id
     * @param type
     *            dependency type (ex. jar or war)
     * @return found dependency
     */
    private static MavenDependency findDependency(Set<MavenDependency> dependencies, String groupId, String artifactId,
            String type) {
        // Arguments are checked before the loop, so blank ids fail even for an empty set. This
        // runs again for the dependencyManagement pass.
        Assert.hasText(groupId, "Group id must not be empty");
        Assert.hasText(artifactId, "Artifact id must not be empty");
        Assert.hasText(type, "Artifact type must not be empty");
        // Matching compares PackagingType values, not the raw type string.
        PackagingType packagingType = PackagingType.of(type);
        for (MavenDependency dependency : dependencies) {
            // First match wins. Version and classifier are ignored, so entries differing only
            // there return whichever the set yields first.
            if (dependency.getType().equals(packagingType) && groupId.equals(dependency.getGroupId())
                    && artifactId.equals(dependency.getArtifactId())) {
                return dependency;
            }
        }
        return null;
    }

    /**
     * Find artifact in default Maven local repository.
     *
     * @param coordinate
     *            artifact coordinate
     * @return file with resolved artifact
     * @throws IllegalStateException
     *             when artifact not found
     */
    public static File resolveArtifactFromLocalRepository(MavenCoordinate coordinate) {
        // The default Maven settings supply the local repository location.
        Settings settings = new MavenSettingsBuilder().buildDefaultSettings();

        DefaultServiceLocator locator = MavenRepositorySystemUtils.newServiceLocator();
        RepositorySystem repositorySystem = locator.getService(RepositorySystem.class);
        // A fresh session, used only to build the manager and look up the file.
        RepositorySystemSession repositorySession = MavenRepositorySystemUtils.newSession();

        LocalRepository localRepository = new LocalRepository(settings.getLocalRepository());
        LocalRepositoryManager localRepositoryManager = repositorySystem.newLocalRepositoryManager(repositorySession,
                localRepository);

        // With no context and no repositories, only the local repository is searched and nothing
        // is downloaded.
        LocalArtifactRequest request = new LocalArtifactRequest(MavenHelper.createArtifact(coordinate), null, null);
        LocalArtifactResult result = localRepositoryManager.find(repositorySession, request);
        // A missing artifact is an error, never a null return.
        if (!result.isAvailable()) {
            throw new IllegalStateException(
                    "Artifact [" + coordinate.toCanonicalForm() + "] is not available in local repository");
        }
        return result.getFile();
    }

}
