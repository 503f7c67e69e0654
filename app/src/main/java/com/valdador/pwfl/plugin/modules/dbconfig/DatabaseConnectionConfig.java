package com.valdador.pwfl.plugin.modules.dbconfig;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A database connection that a plug-in declares, by id and name.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class DatabaseConnectionConfig {

    private String id;
    private String name;
}
