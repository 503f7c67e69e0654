package com.valdador.pwfl.dbconfig;

import java.util.List;

/**
 * Interface which provides methods to get DB configurations.
 *
 */
public interface DatabaseConnectionConfigService {


    /**
     * Returns all DB configurations.
     */
    List<DatabaseConnectionConfigEntry> getConfigs();


    /**
     * Returns all DB configurations of given plugin.
     *
     * @param pluginId Plugin id.
     */
    List<DatabaseConnectionConfigEntry> getConfigsByPluginId(String pluginId);
}
