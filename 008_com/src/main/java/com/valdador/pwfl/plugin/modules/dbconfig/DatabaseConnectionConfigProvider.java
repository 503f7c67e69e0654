/*
 * Contract for supplying the list of database connection configurations to callers.
 */
package com.valdador.pwfl.plugin.modules.dbconfig;

import java.util.List;

public interface DatabaseConnectionConfigProvider {
	
	List<DatabaseConnectionConfig> getDatabaseConnectionConfigs();

}
