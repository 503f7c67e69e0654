package com.valdador.pwfl.dbconfig;

import com.valdador.pwfl.plugin.modules.dbconfig.DatabaseConnectionConfig;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Holds the aggregation of DatabaseConnectionConfig objects for given plugin.
 *
 */
@Getter
@Setter
@NoArgsConstructor
public class DatabaseConnectionConfigEntry {

    /**
     * Plugin ID.
     */
    private String pluginId;

    /**
     * Not set by the no-args constructor, so it stays null until assigned.
     */
    private String id;

    /**
     * Also starts null, so readers must handle a missing list.
     */
    private List<DatabaseConnectionConfig> configs;

}
