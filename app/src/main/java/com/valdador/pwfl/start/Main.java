package com.valdador.pwfl.start;

import com.valdador.pwfl.core.RestartService;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.TenantRegistry;
import com.valdador.pwfl.tenancy.config.Configuration;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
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
        // the administration's restart reloads the web application: its startup runs again
        RestartService.setRestarter(context::reload);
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
}
