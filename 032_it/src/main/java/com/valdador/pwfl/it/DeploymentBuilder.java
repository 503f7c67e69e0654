/*
 * Builds the PlusWorkflow web archive for Arquillian deployment. It takes a war from a given file
 * path or resolves it from Maven through the project's pom.xml, imports it with ShrinkWrap, then
 * passes it through a chain of deployment processors. The builder is itself a processor and is
 * moved to the head of that chain, so its data source, Hibernate dialect, web.xml parameters,
 * plugin directory and shark config are applied before any added processor's changes. Processing
 * has two passes: every processor edits shared configuration objects, those are written into the
 * archive once, and only then does each processor get processArchive.
 */
package com.valdador.pwfl.it;

import com.valdador.pwfl.it.config.DatabaseConfig;
import com.valdador.pwfl.it.deployment.ContextXmlConfiguration;
import com.valdador.pwfl.it.deployment.DeploymentConfiguration;
import com.valdador.pwfl.it.deployment.DeploymentProcessor;
import com.valdador.pwfl.it.deployment.HibernateConfiguration;
import com.valdador.pwfl.it.deployment.ValdadorPluginsConfiguration;
import com.valdador.pwfl.it.deployment.WebXmlConfiguration;
import com.valdador.pwfl.it.impl.deployment.ContextXmlConfigurationImpl;
import com.valdador.pwfl.it.impl.deployment.HibernateConfigurationImpl;
import com.valdador.pwfl.it.impl.deployment.ValdadorPluginsConfigurationImpl;
import com.valdador.pwfl.it.impl.deployment.WebXmlConfigurationImpl;
import com.valdador.pwfl.it.util.PropertiesUtils;
import com.valdador.pwfl.it.util.SharkConfigHelper;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.asset.Asset;
import org.jboss.shrinkwrap.api.asset.StringAsset;
import org.jboss.shrinkwrap.api.importer.ZipImporter;
import org.jboss.shrinkwrap.resolver.api.NoResolvedResultException;
import org.jboss.shrinkwrap.resolver.api.maven.Maven;
import org.jboss.shrinkwrap.resolver.api.maven.MavenResolvedArtifact;
import org.jboss.shrinkwrap.resolver.api.maven.PomEquippedResolveStage;
import org.jboss.shrinkwrap.resolver.api.maven.coordinate.MavenCoordinate;
import org.jboss.shrinkwrap.resolver.api.maven.coordinate.MavenCoordinates;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class DeploymentBuilder implements DeploymentProcessor {

	private static final Logger logger = LoggerFactory.getLogger(DeploymentBuilder.class);

	private static final String DEFAULT_LOG4J_PATH = "config/console-log4j.xml";

	private static final String LICENSE_PATH = "config/license.lic";

	/**
	 * Base name for all constructed archives.
	 */
	public static final String BASENAME = "PlusWorkflow";

	private static final String WAR_GROUP_ID = "com.valdador";

	private static final String WAR_ARTIFACT_ID = "plusworkflow-web";

	/**
	 * Yields "com.valdador:plusworkflow-web:war", to which createBaseWar appends ":" and the
	 * version.
	 */
	private static final String CANONICAL_FORM = WAR_GROUP_ID + ":" + WAR_ARTIFACT_ID + ":war";

	private static final String HOME_DIRECTORY = "plusworkflow-home";

	/**
	 * Must be set before build; configureContextXml, configureHibernate and configureShark all
	 * read it.
	 */
	private DatabaseConfig databaseConfig;
	/**
	 * When this has text, the war is read from this file and targetVersion is not used.
	 */
	private String archiveLocation;
	private String targetVersion;
	private String log4jConfLocation = DEFAULT_LOG4J_PATH;
	/**
	 * Kept in insertion order; addDeploymentProcessor skips a processor already contained (by
	 * equals), and processDeployment moves this builder to the front.
	 */
	private LinkedList<DeploymentProcessor> processors = new LinkedList<>();

	public static DeploymentBuilder create() {
		return new DeploymentBuilder();
	}

	public DeploymentBuilder setDatabase(DatabaseConfig config) {
		this.databaseConfig = config;
		return this;
	}

	public DeploymentBuilder setTargetVersion(String targetVersion) {
		this.targetVersion = targetVersion;
		return this;
	}

	public DeploymentBuilder setArchiveLocation(String archiveLocation) {
		this.archiveLocation = archiveLocation;
		return this;
	}

	public DeploymentBuilder setLog4jConfLocation(String log4jConfLocation) {
		this.log4jConfLocation = log4jConfLocation;
		return this;
	}
	
	public DeploymentBuilder addDeploymentProcessor(DeploymentProcessor processor) {
		Assert.notNull(processor);
		if (!processors.contains(processor)) {
			processors.add(processor);
		}
		return this;
	}

	/**
	 * Each property overwrites a setting only when present; absent ones leave earlier values. The
	 * database type is upper-cased before valueOf, so "abc" looks up the constant ABC, and an
	 * unknown name makes valueOf throw IllegalArgumentException. Any database type property
	 * replaces a previously set DatabaseConfig with a new one whose other fields may be null.
	 */
	public DeploymentBuilder fromSystemProperties() {

		String version = System.getProperty("it.plusworkflow.version");
		if (version != null) {
			setTargetVersion(version);
		}

		String location = System.getProperty("it.plusworkflow.location");
		if (location != null) {
			setArchiveLocation(location);
		}

		String databaseType = System.getProperty("it.database.type");
		if (databaseType != null) {
			DatabaseConfig config = new DatabaseConfig();
			config.setType(DatabaseConfig.DatabaseType.valueOf(databaseType.toUpperCase()));
			config.setName(System.getProperty("it.database.name"));
			config.setUrl(System.getProperty("it.database.url"));
			config.setUser(System.getProperty("it.database.user"));
			config.setPassword(System.getProperty("it.database.password"));
			setDatabase(config);
		}

		return this;
	}

	public PlusWorkflowArchive build() throws Exception {
		// Checked before anything is resolved or imported; user and password are not required
		// here.
		Assert.notNull(databaseConfig, "Database config is missing");
		Assert.notNull(databaseConfig.getType(), "Database type must not be null");
		Assert.hasText(databaseConfig.getName(), "Database name must not be empty");
		Assert.hasText(databaseConfig.getUrl(), "Database url must not be empty");
		PlusWorkflowArchive archive = createBaseWar();
		processDeployment(archive);
		return archive;
	}

	protected PlusWorkflowArchive createBaseWar() throws Exception {
		File archive = null;
		if (StringUtils.hasText(archiveLocation)) {
			archive = new File(archiveLocation);
		} else {
			MavenCoordinate coordinate;
			if (StringUtils.hasText(targetVersion)) {
				coordinate = MavenCoordinates.createCoordinate(CANONICAL_FORM + ":" + targetVersion);
			} else {
				// Without a target version the version part is "?", which the resolver fills from
				// the pom.xml loaded below.
				coordinate = MavenCoordinates.createCoordinate(CANONICAL_FORM + ":?");
			}
			try {
				logger.info("Resolving dependency [{}] from maven repository", coordinate);
				// "pom.xml" is a relative path, so it is read from the current working directory.
				PomEquippedResolveStage resolver = Maven.configureResolver().loadPomFromFile("pom.xml");
				// Only the war itself is resolved, without its dependencies, and exactly one
				// artifact is expected.
				MavenResolvedArtifact artifact = resolver.resolve(coordinate.toCanonicalForm()).withoutTransitivity().asSingleResolvedArtifact();
				archive = artifact.asFile();
			} catch (NoResolvedResultException e) {
				throw new IllegalArgumentException("Maven dependency [" + coordinate + "] could not be resolved", e);
			}
		}
		
		logger.info("Creating base target PlusWorkflow archive from file {}", StringUtils.cleanPath(archive.getAbsolutePath()));
		// The imported archive is always named "PlusWorkflow.war", whatever the source file is
		// called.
		ZipImporter importer = ShrinkWrap.create(ZipImporter.class, BASENAME + ".war");
		return importer.importFrom(archive).as(PlusWorkflowArchive.class);

	}

	protected void processDeployment(PlusWorkflowArchive archive) throws Exception {
		
		// Removing and then re-adding at the head keeps this builder first and present exactly
		// once, even when it was added explicitly or build runs more than once.
		processors.remove(this);
		processors.addFirst(this);
		
		// All four configurations are created before the loop, so each processor sees the edits of
		// the processors before it.
		WebXmlConfiguration webXmlConfiguration = new WebXmlConfigurationImpl(archive);
		ContextXmlConfiguration contextXmlConfiguration = new ContextXmlConfigurationImpl(archive);
		HibernateConfiguration hibernateConfiguration = new HibernateConfigurationImpl(archive);
		ValdadorPluginsConfiguration valdadorPluginsConfiguration = new ValdadorPluginsConfigurationImpl(archive);

		for (DeploymentProcessor processor : processors) {
			logger.info("Processing configuration by: {}", processor.toString());
			processor.configureContextXml(contextXmlConfiguration);
			processor.configureWebXml(webXmlConfiguration);
			processor.configureHibernate(hibernateConfiguration);
			processor.configureValdadorPlugins(valdadorPluginsConfiguration);
		}

		logger.info("Applying configuration changes");
		// The edited configurations are written back only once, after every processor has
		// configured them.
		saveConfigurationChange(webXmlConfiguration, archive);
		saveConfigurationChange(contextXmlConfiguration, archive);
		saveConfigurationChange(hibernateConfiguration, archive);
		saveConfigurationChange(valdadorPluginsConfiguration, archive);
		
		// Runs after the configuration files are written, so a processor here can still replace
		// those entries in the archive.
		for (DeploymentProcessor processor : processors) {
			logger.info("Processing archive by: {}", processor.toString());
			processor.processArchive(archive);
		}

		logger.info("Deployment archive is ready");
	}

	private void saveConfigurationChange(DeploymentConfiguration configuration, PlusWorkflowArchive archive) {
		Asset asset = new StringAsset(configuration.getContent());
		archive.add(asset, configuration.getArchivePath());
	}
	
	@Override
	public void configureWebXml(WebXmlConfiguration webXmlConfiguration) {
		// Must match the path where processArchive writes PlusWorkflow.conf under HOME_DIRECTORY.
		webXmlConfiguration.setContextParam("Shark_Conf", HOME_DIRECTORY + "/PlusWorkflow.conf");
		// Points at the name under which processArchive adds the file from log4jConfLocation.
		webXmlConfiguration.setContextParam("log4jConfigLocation", "classpath:it-log4j.xml");
	}
	
	@Override
	public void configureContextXml(ContextXmlConfiguration contextXmlConfiguration) {
		Map<String, String> datasource = new HashMap<>();
		datasource.put("type", "javax.sql.DataSource");
		// The driver comes from the database type; user and password are passed as given and may
		// be null.
		datasource.put("driverClassName", databaseConfig.getType().getDriver());
		datasource.put("url", databaseConfig.getUrl());
		datasource.put("username", databaseConfig.getUser());
		datasource.put("password", databaseConfig.getPassword());
		contextXmlConfiguration.setResourceProperties("PlusWorkflowResource", datasource);
	}

	@Override
	public void configureHibernate(HibernateConfiguration hibernateConfiguration) {
		hibernateConfiguration.setDialect(databaseConfig.getType().getDialect());
		hibernateConfiguration.setShowSql(true);
	}

	@Override
	public void configureValdadorPlugins(ValdadorPluginsConfiguration valdadorPluginsConfiguration) {
		valdadorPluginsConfiguration.setHomeDirectory(HOME_DIRECTORY + "/plugins");
	}

	@Override
	public void processArchive(PlusWorkflowArchive archive) throws Exception {	
		archive.addAsResource(log4jConfLocation, "it-log4j.xml");
		archive.addAsResource(LICENSE_PATH, "it-license.lic");

		// Defaults are loaded from the classpath, extended by configureShark, then written to
		// HOME_DIRECTORY/PlusWorkflow.conf, the file Shark_Conf names.
		Resource defaultConfig = new ClassPathResource("/config/PlusWorkflow.conf.default");
		Properties sharkProperties = PropertiesLoaderUtils.loadProperties(defaultConfig);

		configureShark(sharkProperties);

		String propertiesContent = PropertiesUtils.propertiesAsString(sharkProperties);
		archive.add(new StringAsset(propertiesContent), HOME_DIRECTORY + "/PlusWorkflow.conf");
	}
	
	/**
	 * Enhance shark config properties.
	 * 
	 * @param sharkProperties
	 *            PlusWorkflow shark config properties
	 */
	protected void configureShark(Properties sharkProperties) {
		// A subclass overriding configureShark must call this to keep the database settings in the
		// shark config.
		SharkConfigHelper.applyDatabaseConfig(sharkProperties, databaseConfig);
	}

}
