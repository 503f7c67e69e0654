/*
 * Starts and stops the whole web application from the servlet container, and forwards HTTP session
 * creation and destruction to the session manager. On startup it resolves the home directory,
 * reads its configuration, and sets up logging. It rewrites several library classes with
 * Javassist, then builds and binds four connection pools and the Shark engine properties. It then
 * starts the Spring context, the startup hooks and the OSGi container in a fixed order. Shutdown
 * undoes this in reverse: it closes the Spring context, then unbinds and closes the pools, then
 * stops any embedded database.
 */
package com.talrarex.listener;

import static com.google.common.base.Preconditions.checkState;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_SYSTEM_STARTED;
import static com.valdador.pwfl.audit.util.AuditTypes.AUDIT_SYSTEM_STOPPED;
import static org.springframework.core.io.support.PropertiesLoaderUtils.fillProperties;
import static org.springframework.core.io.support.PropertiesLoaderUtils.loadAllProperties;

import com.talrarex.database.DataBaseValidator;
import com.talrarex.i18n.CustomControlI18N;
import com.talrarex.util.PlusWorkflow;
import com.talrarex.util.SessionManager;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.plugin.framework.core.OsgiPluginFramework;
import com.valdador.pwfl.SystemContext;
import com.valdador.pwfl.SystemVersion;
import com.valdador.pwfl.administration.configuration.Category;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemParameter;
import com.valdador.pwfl.administration.configuration.SystemParameterFinder;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.config.Config;
import com.valdador.pwfl.config.Environment;
import com.valdador.pwfl.config.database.DatabaseConfig;
import com.valdador.pwfl.config.home.HomeDirectory;
import com.valdador.pwfl.config.home.HomeDirectoryResult;
import com.valdador.pwfl.config.home.UnsupportedHomeDirectoryException;
import com.valdador.pwfl.config.logging.Log4jConfigurationSource;
import com.valdador.pwfl.config.logging.Log4jConfigurer;
import com.valdador.pwfl.core.PlusworkflowPostOsgiStartupHook;
import com.valdador.pwfl.core.PlusworkflowPostStartupHook;
import com.valdador.pwfl.core.PlusworkflowStartupHook;
import com.valdador.pwfl.dashboard.internal.gadget.SystemGadgetsGenerator;
import com.valdador.pwfl.database.ConnectionPoolFactory;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.database.LockMasterDataSourceFactory;
import com.valdador.pwfl.database.PluginDataSourceFactory;
import com.valdador.pwfl.database.XpdlDataSourceFactory;
import com.valdador.pwfl.database.dods.SharkDataSourceConfig;
import com.valdador.pwfl.database.embedded.EmbeddedDatabase;
import com.valdador.pwfl.database.shark.SharkDatabaseProperties;
import com.valdador.pwfl.elastic.service.ElasticQueueService;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalConfiguration;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.maintenance.MaintenanceMode;
import com.valdador.pwfl.nativelib.NativeLibServiceImpl;
import com.valdador.pwfl.upgrade.SystemUpgrader;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.security.PlusWorkflowCookieProcessor;
import com.valdador.pwfl.webapp.maintenance.StartupProxy;
import com.valdador.pwfl.webapp.tomcat.proxy.ProxyRegistration;
import com.valdador.pwfl.workflow.form.documentview.actions.SystemDocumentViewActionsGenerator;
import com.zaxxer.hikari.HikariDataSource;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtMethod;

import javax.annotation.Nullable;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.catalina.Context;
import org.apache.catalina.webresources.StandardRoot;
import org.enhydra.shark.Shark;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.NativeDetector;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.SystemPropertyUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

@Slf4j
public class PlusWorkflowListener implements ServletContextListener, HttpSessionListener {

    /**
     * Set only by getDatabaseConfig when the embedded database is started, and read by
     * contextDestroyed to stop it; stays empty when an external database is configured.
     */
    public static Optional<EmbeddedDatabase> embeddedDatabase = Optional.empty();

    /**
     * One loader per listener, so contextDestroyed closes the same Spring context that
     * contextInitialized created.
     */
    private final PlusWorkflowContextLoader contextLoader = new PlusWorkflowContextLoader();

    /**
     * Stays null when the maintenance-mode feature is off or StartupProxy.attach yields nothing,
     * so contextDestroyed checks it before removing.
     */
    @Nullable
    private ProxyRegistration startupProxy;

    @Override
    @SneakyThrows
    public void contextInitialized(ServletContextEvent contextEvent) {
        try {
            ServletContext servletContext = contextEvent.getServletContext();
            // Taken first so the startup audit's start time covers the whole boot.
            Date startDate = getJvmStartDate();
            SystemContext.init(servletContext);
            SystemVersion.init(servletContext);

            // Runs before any Spring context exists, so the rewritten
            // DefaultParameterNameDiscoverer is defined before the class is loaded normally.
            overwriteDefaultParameterNameDiscoverer();

            HomeDirectoryResult homeDirectoryResult = HomeDirectory.resolve(servletContext);
            HomeDirectory homeDirectory = homeDirectoryResult.homeDirectory();
            // A home directory found only by a fallback strategy is rejected here, before any
            // configuration is read.
            if (!homeDirectory.isExplicitlySet()) {
                throw new UnsupportedHomeDirectoryException("Home directory must be explicitly set - legacy working mode is not supported.");
            }
            Config config = Config.read(homeDirectory);
            Environment.setupEnvironment(config);

            // Distributed TTL handling is switched on only when the environment reports a node id.
            CustomControlI18N.TTL_FOR_DISTRIBUTED_ENABLED = Environment.findNodeId().isPresent();

            Log4jConfigurationSource log4jSource = Log4jConfigurer.configure(homeDirectory);
            // Logged only after Log4j is configured, so these lines go through the home-directory
            // logging setup.
            log.info("Resolved home directory to [{}] using {} strategy", homeDirectoryResult.getPath(), homeDirectoryResult.getStrategy());
            // Sources other than the two listed log nothing.
            switch (log4jSource) {
                case HOME_DIRECTORY:
                    log.info("Configured Log4j using file in Home Directory [{}]", homeDirectory.getLocation());
                    break;
                case DEFAULT_XML:
                    log.info("Configured Log4j using default log4j2.xml file");
                    break;
            }

            ExperimentalConfiguration.initialize();

            NativeLibServiceImpl.importSystemNativeLibs();

            // Attached before the slow steps below, and only when the maintenance-mode
            // experimental feature is on, which is why the experimental configuration is
            // initialized first.
            configureStartupProxy(servletContext);
            // Both class rewrites must happen before Struts or FOP load these classes, because a
            // class already loaded cannot be redefined in the same loader.
            overwriteStrutsConfigLoad();
            overwriteDocx4jAlpha();
            setCookieProcessor(servletContext);
            // Binds the four data sources and returns the Shark properties; the validator and
            // upgrader that follow run after the pools are bound.
            Properties sharkConfig = setupHomeDir(servletContext, config);
            DataBaseValidator validator = new DataBaseValidator();
            validator.validateDatabase();

            SystemUpgrader.setSharkConf(sharkConfig);
            SystemUpgrader upgrader = new SystemUpgrader();
            // The pre-initialize upgrade runs before Shark is configured and the Spring context
            // starts; the post-initialize upgrade waits until after the OSGi container and its
            // hooks.
            upgrader.upgradePreInitialize();

            Shark.configure(sharkConfig);

            XpdlPackageManager.getInstance().getXmlInterface().resolveAndCachePackagesFileNames();

            // From here on, SpringContext.getBean can resolve the beans used below.
            contextLoader.init(config, servletContext);
            Log4jConfigurer.loadSavedLoggersConfiguration();
            PlusWorkflow.configure(contextEvent.getServletContext(), config);

            // Runs after Shark.configure and the Spring context are set up, since it changes
            // Shark's live properties using system parameters read through the finder.
            overwriteSharkProperties();

            HookRegistry hookRehistry = SpringContext.getBean(HookRegistry.class);
            hookRehistry.invoke(PlusworkflowStartupHook.class).startup();

            SpringContext.getBean(SystemGadgetsGenerator.class).generate();
            SpringContext.getBean(ElasticQueueService.class).onSystemConfigured();

            // Plugins start only after the startup hooks and gadget generation; the post-OSGi
            // hooks run right after.
            SpringContext.getBean(OsgiPluginFramework.class).startOsgiContainer();

            hookRehistry.invoke(PlusworkflowPostOsgiStartupHook.class).postOsgiStartup();

            upgrader.upgradePostInitialize();

            SpringContext.getBean(SystemDocumentViewActionsGenerator.class).generate();
            hookRehistry.invoke(PlusworkflowPostStartupHook.class).postStartup();

            ManualAuditBuilder.getInstance().type(AUDIT_SYSTEM_STARTED)
                    .success(true)
                    .started(startDate)
                    .stopped(new Date())
                    .params(Map.of("version", SystemVersion.getVersionIdentifier(), "maintenance", MaintenanceMode.isActive()))
                    .build()
                    .log();
        } catch (Throwable e) {
            // Logged here so the cause is recorded even if the container reports the rethrown
            // error poorly; SneakyThrows lets a checked Throwable be rethrown unchanged.
            log.error("PlusWorkflow failed to start", e);
            throw e;
        }
    }

    private void configureStartupProxy(ServletContext servletContext) {
        if (ExperimentalConfiguration.getExperimentalInstance().hasFeature(ExperimentalFeature.MAINTENANCE_MODE)) {
            startupProxy = StartupProxy.attach(servletContext).orElse(null);
        } else {
            log.info("Startup proxy disabled via {} experimental feature", ExperimentalFeature.MAINTENANCE_MODE.name());
        }
    }

    /**
     * Returns the JVM start time, clamped to now. Example: start 1000 ms and now 5000 ms gives
     * 1000; a reported start of 6000 ms with now 5000 ms gives 5000, so the audit never starts
     * after it stops.
     */
    private Date getJvmStartDate() {
        Long currentDateInMillis = new Date().getTime();
        Long jvmStartDateInMillis = ManagementFactory.getRuntimeMXBean().getStartTime();

        if(jvmStartDateInMillis <= currentDateInMillis){
            return new Date(jvmStartDateInMillis);
        }else{
            return new Date(currentDateInMillis);
        }
    }

    @SneakyThrows
    private void overwriteDocx4jAlpha() {
        ClassPool classPool = ClassPool.getDefault();
        ClassClassPath classPath = new ClassClassPath(this.getClass());
        classPool.insertClassPath(classPath);
        classPool.importPackage("java.awt.image");
        classPool.importPackage("org.apache.xmlgraphics.image");
        classPool.importPackage("org.apache.fop.pdf");
        CtClass imageRenderedAdapter = classPool.get("org.apache.fop.render.pdf.ImageRenderedAdapter");
        // Javassist freezes a CtClass once toClass defines it, and a second definition in the same
        // loader would fail.
        if (imageRenderedAdapter.isFrozen()) {
            return; // rewritten by an earlier start in this JVM (a restart)
        }
        CtMethod setSetUpMethod = imageRenderedAdapter.getDeclaredMethod("setup");
        var methodBody = """
                {RenderedImage ri = getImage().getRenderedImage();
                super.setup($1);
                ColorModel orgcm = ri.getColorModel();
                if (orgcm.hasAlpha() && orgcm.getTransparency() == ColorModel.TRANSLUCENT) {
                             $1.getProfile().verifyTransparencyAllowed(image.getInfo().getOriginalURI());
                             Raster raster = GraphicsUtil.getAlphaRaster(ri);
                             if (raster != null) {
                                 AlphaRasterImage alphaImage = new AlphaRasterImage("Mask:"+ getKey(), raster);
                                 this.softMask = $1.addImage(null, alphaImage).makeReference();
                             }
                         }}""";
        setSetUpMethod.setBody(methodBody);
        // Defines the changed class through Javassist's default target, so it must run before FOP
        // loads its own copy.
        imageRenderedAdapter.toClass();
    }

    @SneakyThrows
    private void overwriteStrutsConfigLoad() {
        ClassPool classPool = ClassPool.getDefault();
        ClassClassPath classPath = new ClassClassPath(this.getClass());
        classPool.insertClassPath(classPath);
        CtClass formPropertyConfigClass = classPool.get("org.apache.struts.config.FormPropertyConfig");
        if (formPropertyConfigClass.isFrozen()) {
            return; // rewritten by an earlier start in this JVM (a restart)
        }
        CtMethod setSizeMethod = formPropertyConfigClass.getDeclaredMethod("setSize");
        setSizeMethod.insertBefore("if( $1 == -1){ $1 = com.valdador.pwfl.administration.configuration.SystemProperties.getLong( com.valdador.pwfl.administration.configuration.DefinedSystemParameter.STRUTS_FORM_SIZE ).intValue(); }");
        // Defined beside the Struts configuration classes, in their class loader, which the form beans use
        formPropertyConfigClass.toClass(org.apache.struts.config.ConfigRuleSet.class);
    }

    @SneakyThrows
    private void overwriteDefaultParameterNameDiscoverer() {
        // Bytecode cannot be generated inside a native image, so the rewrite is skipped there.
        if (NativeDetector.inNativeImage()) {
            return;
        }
        ClassPool classPool = ClassPool.getDefault();
        ClassClassPath classPath = new ClassClassPath(this.getClass());
        classPool.insertClassPath(classPath);
        CtClass defaultParameterNameDiscovererClass = classPool.get("org.springframework.core.DefaultParameterNameDiscoverer");
        if (defaultParameterNameDiscovererClass.isFrozen()) {
            return; // rewritten by an earlier start in this JVM (a restart)
        }
        CtConstructor constructor = defaultParameterNameDiscovererClass.getConstructor("()V");
        constructor.insertAfter("this.addDiscoverer(new com.talrarex.listener.util.LocalVariableTableParameterNameDiscoverer());");
        defaultParameterNameDiscovererClass.toClass();
    }

    /**
     * Depends on Tomcat storing a StandardRoot under this attribute; any other container makes the
     * cast or the lookup fail and aborts startup.
     */
    private void setCookieProcessor(ServletContext servletContext) {

        StandardRoot resources = (StandardRoot) servletContext.getAttribute("org.apache.catalina.resources");
        Context context = resources.getContext();
        context.setCookieProcessor(new PlusWorkflowCookieProcessor());
    }

    @SneakyThrows
    private Properties setupHomeDir(ServletContext servletContext, Config config) {
        // Both checks throw IllegalStateException, so leftover legacy configuration in web.xml or
        // context.xml stops startup instead of being ignored.
        checkState(servletContext.getInitParameter("Shark_Conf") == null, "Init parameter [Shark_Conf] defined in web.xml should be removed when using home-directory based configuration");
        checkState(!getLegacyDataSource().isPresent(), "Resource [PlusWorkflowResource] defined in context.xml and web.xml should be removed when using home-directory based configuration");
        DatabaseConfig dbConfig = getDatabaseConfig(config);

        logDatabaseHomeConfigConnectionInfo(dbConfig);

        // Four separate pools are built from the same database config, and each is bound to its
        // own factory; contextDestroyed unbinds and closes each one.
        DataSource systemDataSource = ConnectionPoolFactory.createSystemDataSource(dbConfig);
        DataSourceFactory.bindDataSource(systemDataSource);

        DataSource pluginDataSource = ConnectionPoolFactory.createPluginDataSource(dbConfig);
        PluginDataSourceFactory.bindDataSource(pluginDataSource);

        DataSource xpdlDataSource = ConnectionPoolFactory.createXpdlDataSource(dbConfig);
        XpdlDataSourceFactory.bindDataSource(xpdlDataSource);

        DataSource lockMasterDataSource = ConnectionPoolFactory.createLockMasterDataSource(dbConfig);
        LockMasterDataSourceFactory.bindDataSource(lockMasterDataSource);

        SharkDataSourceConfig.bindDatabaseConfig(dbConfig);

        // Classpath defaults come first; fillProperties then overwrites only the keys present in
        // the home file, so keys it omits keep their default values.
        Properties sharkConf = loadAllProperties("config-defaults/PlusWorkflow.conf");
        Path plusworkflowConf = config.getHomeDirectory().path("config/PlusWorkflow.conf");
        if (Files.exists(plusworkflowConf)) {
            log.info("Found [config/PlusWorkflow.conf] - overwriting shark properties");
            fillProperties(sharkConf, new FileSystemResource(plusworkflowConf.toFile()));
        }

        SharkDatabaseProperties.init(sharkConf, dbConfig);
        // Resolves ${...} placeholders in every value against system properties, leaving
        // unresolvable ones as they are. Every value must be a String here, or the cast throws.
        sharkConf.replaceAll((k,v) -> SystemPropertyUtils.resolvePlaceholders((String)v));

        // Always points at the directory meant to hold config/PlusWorkflow.conf, whether or not
        // the file exists.
        overwriteSharkRootDirProp(plusworkflowConf.toFile(), sharkConf);

        Experimental experimental = ExperimentalConfiguration.getExperimentalInstance();
        if(experimental.hasFeature(ExperimentalFeature.DISTRIBUTED_XML_INTERFACE)){
            log.info("Selecting xml interface implementation: DistributedXmlInterface");
            sharkConf.put("XmlInterfaceClassName", "com.valdador.pwfl.xpdl.DistributedXmlInterface");
        } else {
            log.info("Selecting xml interface implementation: LocalXmlInterface");
        }

        return sharkConf;
    }

    private void logDatabaseHomeConfigConnectionInfo(DatabaseConfig config) {
        DatabaseConfig.Connection connection = config.connection();
        log.info("Database driverClassName: {}", connection.getType().driverClassName());
        log.info("Database url: {}", connection.getConnectionUrl());
        log.info("Database username: {}", connection.getUsername());
    }

    private void overwriteSharkRootDirProp(File sharkConf, Properties sharkProperties) {
        try {
            sharkProperties.put("RootDirectoryPath", sharkConf.getParentFile().getCanonicalPath());
        }
        catch (Exception ex) {
            sharkProperties.put("RootDirectoryPath", sharkConf.getParentFile().getAbsolutePath());
        }
    }

    private DatabaseConfig getDatabaseConfig(Config config) {
        DatabaseConfig databaseConfig = config.getDatabaseProperties().getDatabaseConfig();
        // The embedded database is used only when enabled and no connection name is configured.
        // Its started connection then replaces the configured one, and the instance is kept for
        // shutdown.
        if (databaseConfig.getEmbedded().isEnabled() && databaseConfig.connection().getName() == null) {
            EmbeddedDatabase embedded = new EmbeddedDatabase(config.getHomeDirectory());
            embeddedDatabase = Optional.of(embedded);
            return databaseConfig.withConnection(embedded.start());
        }
        return databaseConfig;
    }

    /**
     * Any JNDI lookup failure other than a missing name propagates as NamingException out of
     * setupHomeDir.
     */
    private Optional<DataSource> getLegacyDataSource() throws NamingException {
        try {
            InitialContext initialContext = new InitialContext();
            return Optional.of((DataSource) initialContext.lookup("java:comp/env/PlusWorkflowResource"));
        } catch (NameNotFoundException e) {
            return Optional.empty();
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        try{
            // An audit failure is only logged, so it cannot stop the rest of the shutdown.
            ManualAuditBuilder.getInstance().type(AUDIT_SYSTEM_STOPPED).success(true).build().log();
        } catch (Exception ex) {
            log.error("Cannot log system stopped audit: " + ex.getMessage());
        }
        PlusWorkflow.shutdown();
        // The Spring context is closed before the pools are closed, and the embedded database is
        // stopped last, so beans shutting down can still reach the database.
        contextLoader.closeWebApplicationContext(event.getServletContext());
        DataSourceFactory.unbindDataSource().ifPresent(this::closeDataSource);
        PluginDataSourceFactory.unbindDataSource().ifPresent(this::closeDataSource);
        XpdlDataSourceFactory.unbindDataSource().ifPresent(this::closeDataSource);
        LockMasterDataSourceFactory.unbindDataSource().ifPresent(this::closeDataSource);
        embeddedDatabase.ifPresent(EmbeddedDatabase::stop);

        if (startupProxy != null) {
            startupProxy.remove();
        }
    }

    /**
     * Only Hikari pools are closed; any other DataSource returned by a factory is left as it is.
     */
    private void closeDataSource(DataSource dataSource) {
        if (dataSource instanceof HikariDataSource hikariDataSource) {
            hikariDataSource.close();
        }
    }

    @Override
    public void sessionCreated(HttpSessionEvent event) {
        SessionManager.onCreate(event);
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        SessionManager.onDestroy(event);
    }

    /**
     * Context loader that registers the system {@link Config} and its home directory in the Spring context.
     */
    private static class PlusWorkflowContextLoader extends ContextLoader {
        /**
         * Assigned by init before the context refreshes, because loadBeanDefinitions reads it
         * during initWebApplicationContext.
         */
        Config config;

        WebApplicationContext init(Config config, ServletContext servletContext) {
            this.config = config;
            return initWebApplicationContext(servletContext);
        }

        @Override
        protected WebApplicationContext createWebApplicationContext(ServletContext sc) {
            return new XmlWebApplicationContext() {
                @Override
                protected void loadBeanDefinitions(DefaultListableBeanFactory beanFactory) throws BeansException, IOException {
                    super.loadBeanDefinitions(beanFactory);
                    beanFactory.registerSingleton("plusworkflowConfig", config);
                    beanFactory.registerResolvableDependency(HomeDirectory.class, config.getHomeDirectory());
                }
            };
        }
    }

    /**
     * Overwrites Shark's live properties in place with system parameters from the systemParameters
     * category. replace changes only keys Shark already has, and null values are skipped. Example:
     * a Shark key holding "10" with a parameter value of 20 becomes "20", while a parameter whose
     * key Shark lacks is ignored.
     */
    private void overwriteSharkProperties() throws Exception {
        Properties configuredProperties = getSharkProperties();

        SystemParameterFinder finder = FinderFactory.getSystemParameterFinder();
        List<Category> categories = finder.getAllCategories(new String[]{"systemParameters"});
        for (Category category : categories) {
            for (SystemParameter parameter : category.getSystemParameters()) {
                Object value = parameter.getValue();
                if (value != null) {
                    configuredProperties.replace(parameter.getKey(), value.toString());
                }
            }
        }
        String supportedLanguages = SystemProperties.getString(DefinedSystemParameter.SUPPORTED_LANGUAGES);
        // Unlike the loop above, supported languages are always put, even if Shark had no such
        // key.
        configuredProperties.put(DefinedSystemParameter.SUPPORTED_LANGUAGES.getKey(), supportedLanguages);
    }

    /**
     * Reads Shark's private properties field by reflection and returns that same object, so
     * changes made by the caller reach the running engine. getDeclaredField looks only at the
     * runtime class itself, not its superclasses.
     */
    private Properties getSharkProperties() throws NoSuchFieldException, IllegalAccessException {
        Shark shark = Shark.getInstance();
        Field properties = shark.getClass().getDeclaredField("properties");
        properties.setAccessible(true);
        return (Properties) properties.get(shark);
    }
}
