package com.valdador.pwfl.start;

import com.valdador.pwfl.config.Config;
import com.valdador.pwfl.config.database.DatabaseConfig;
import com.valdador.pwfl.config.home.HomeDirectory;
import com.valdador.pwfl.core.RestartService;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.TenantRegistry;
import com.valdador.pwfl.tenancy.config.Configuration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.naming.ContextBindings;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts the web application in an embedded Tomcat 9 on localhost.
 */
public class Main {

    public static final String WEBAPP_DIR = "app/src/main/webapp";
    /** The home directory with the settings the startup reads, unless -Dplusworkflow.home names another. */
    public static final String HOME_DIR = "app/home";

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("pwfl.port", "8080"));
        start(port).getServer().await();
    }

    public static Tomcat start(int port) throws Exception {
        if (System.getProperty("plusworkflow.home") == null) {
            System.setProperty("plusworkflow.home", new File(HOME_DIR).getAbsolutePath());
        }
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("pwfl-tomcat").toString());
        tomcat.setHostname("localhost");
        tomcat.setPort(port);
        tomcat.getConnector().setProperty("address", "localhost");
        // JNDI for the web application: the startup looks its legacy data source up in java:comp/env
        tomcat.enableNaming();
        Context context = tomcat.addWebapp("", new File(WEBAPP_DIR).getAbsolutePath());
        context.setParentClassLoader(Main.class.getClassLoader());
        // the Class-Path entries of the libraries' manifests name jars that Maven does not fetch
        ((StandardJarScanner) context.getJarScanner()).setScanManifest(false);
        outsideDatabases().forEach(context.getNamingResources()::addResource);
        // the administration's restart reloads the web application: its startup runs again
        RestartService.setRestarter(context::reload);
        // the program's classes come from the start's class loader (the web application's is only its child), and so do
        // threads started outside a request, such as the scheduler's: they see the web application's java:comp/env too,
        // that of each start (a restart's naming context is a new one)
        context.addLifecycleListener(event -> {
            if (Lifecycle.AFTER_START_EVENT.equals(event.getType())) {
                try {
                    ContextBindings.bindClassLoader(context, context.getNamingToken(), Main.class.getClassLoader());
                } catch (NamingException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // the tenant of the threads the server starts (they inherit it), whose factories give the
        // engine's transactions: the default client of the tenancy configuration
        Configuration.init();
        TenantRegistry.init();
        TenancyContext.setTenant(Configuration.getInstance().getDefaultDatabase());
        tomcat.start();
        if (!context.getState().isAvailable()) {
            tomcat.stop();
            throw new LifecycleException("The web application did not start: see the log above");
        }
        return tomcat;
    }

    /**
     * The outside databases that the client extensions look up in java:comp/env, each from its settings
     * (system properties <settings>.url, .username, .password), else a database on this machine: the ERP's
     * MovexResource (movex) and Graffiti's graffiti (graffiti), the program's own database; Navision's navision
     * (navision), an H2 database in <home>/navision in SQL Server mode, which speaks the T-SQL of its data choosers.
     */
    static List<ContextResource> outsideDatabases() throws IOException {
        String home = System.getProperty("plusworkflow.home");
        DatabaseConfig.Connection database = Config.read(new HomeDirectory(Paths.get(home), true))
                .getDatabaseProperties().getDatabaseConfig().connection();
        return List.of(resource("MovexResource", "movex", database.getConnectionUrl(), database.getUsername(), database.getPassword()),
                resource("graffiti", "graffiti", database.getConnectionUrl(), database.getUsername(), database.getPassword()),
                resource("navision", "navision", "jdbc:h2:" + new File(home, "navision/navision").getAbsolutePath()
                        + ";MODE=MSSQLServer;NON_KEYWORDS=ROWNUM;AUTO_SERVER=TRUE", "sa", ""));
    }

    private static ContextResource resource(String name, String settings, String url, String username, String password) {
        ContextResource resource = new ContextResource();
        resource.setName(name);
        resource.setType(DataSource.class.getName());
        resource.setProperty("factory", "com.zaxxer.hikari.HikariJNDIFactory");
        resource.setProperty("jdbcUrl", System.getProperty(settings + ".url", url));
        resource.setProperty("username", System.getProperty(settings + ".username", username));
        resource.setProperty("password", System.getProperty(settings + ".password", password));
        resource.setProperty("maximumPoolSize", "2");
        return resource;
    }
}
