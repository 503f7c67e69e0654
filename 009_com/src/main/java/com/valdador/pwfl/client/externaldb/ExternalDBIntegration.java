/*
 * Opens JDBC connections from named external database configurations. A caller passes a
 * configuration name, and the first configuration found under that name supplies the driver class,
 * URL, login and password.
 */
package com.valdador.pwfl.client.externaldb;

import com.talrarex.CUF.database.externalDBConf.ExternalDBConf;
import com.talrarex.CUF.database.externalDBConf.ExternalDBConfManager;
import com.talrarex.CUF.util.form.querydatachooser.QueryDataChooser;

import java.sql.Connection;
import java.sql.DriverManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalDBIntegration implements QueryDataChooser {
	private static final Logger log = LoggerFactory.getLogger(ExternalDBIntegration.class);
	

	public ExternalDBIntegration() {
		
	}
	
	/**
	 * Any failure, such as an empty configuration list, a missing driver class or a refused
	 * connection, is logged and returned as null, so callers must check for null. The method does
	 * not close the connection, so the caller owns it and must close it.
	 */
	public  Connection GetExternalDBConnection(String externalDBConfName) {
		Connection con = null;
		try {
			ExternalDBConf dbConfs = ExternalDBConfManager.getExternalDBConfForName(externalDBConfName).get(0);

			// Loading the driver class by name lets it register with DriverManager before
			// getConnection looks for a matching driver.
			Class.forName(dbConfs.getDriver());
			con = DriverManager.getConnection(dbConfs.getUrl(), dbConfs.getLogin(), dbConfs.getPassword());

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	return con;
	}
	
	
	
}
