/*
 * Applies database changes by building an Upgrader over the data source from DataSourceFactory,
 * for project "plusworkflow", with one of two fixed change files on the classpath. Each public
 * upgrade method runs one file, and nothing here enforces the order between them. The class also
 * keeps a static Properties value that callers set and read.
 */
package com.valdador.pwfl.upgrade;

import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.upgrader.Upgrader;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.ResourceLoader;

public class SystemUpgrader {

	private final String PRE_INITIALIZE_CHANGE_FILE = "changes/pre_initialize/pre_initialize_changes.xml";
	private final String POST_INITIALIZE_CHANGE_FILE = "changes/post_initialize/post_initialize_changes.xml";
    
	private Logger log = LoggerFactory.getLogger(SystemUpgrader.class);
	
	/**
	 * Static, so every instance shares it; it stays null until setSharkConf is called.
	 */
	private static Properties sharkConf;
	
	public void upgradePreInitialize(){
		upgrade(PRE_INITIALIZE_CHANGE_FILE);
	}
	
	public void upgradePostInitialize(){
		upgrade(POST_INITIALIZE_CHANGE_FILE);
	}

	private void upgrade(String changeFilePath) {
		log.info("Starting upgrade from file " + changeFilePath);
		// Using this class's class loader resolves the change file paths against the classpath.
		ResourceLoader rl = new DefaultResourceLoader(this.getClass().getClassLoader());
		Upgrader upgrader = Upgrader.create()
		        .dataSource(DataSourceFactory.getDataSource())
		        .project("plusworkflow")
		        .changeFile(changeFilePath)
		        .resourceLoader(rl)
		        .build();
		// Setting this flag to false comes after build() and before upgrade(), so it applies to
		// this run.
		upgrader.setRequiredDbVersion(false);
		upgrader.upgrade();
		log.info("System upgrade from file " + changeFilePath +" finished.");
	}

	public static Properties getSharkConf() {
		return sharkConf;
	}

	public static void setSharkConf(Properties sharkConf) {
		SystemUpgrader.sharkConf = sharkConf;

	}

}
