package com.valdador.pwfl.start;

import com.valdador.pwfl.config.Config;
import com.valdador.pwfl.config.home.HomeDirectory;
import com.valdador.pwfl.database.ConnectionPoolFactory;
import com.valdador.pwfl.database.DataSourceFactory;

import java.io.IOException;
import java.nio.file.Paths;

import javax.sql.DataSource;

/**
 * The system data source the Spring context maps its entities on: the one bound to
 * DataSourceFactory at startup. When the context starts before anything bound it, the pool is made
 * here the way the startup makes it, from the database settings of the home directory that the
 * system property plusworkflow.home names.
 */
public final class StartDataSource {

    private StartDataSource() {
    }

    public static synchronized DataSource get() throws IOException {
        if (DataSourceFactory.findDataSource().isEmpty()) {
            String home = System.getProperty(HomeDirectory.SYSTEM_PROPERTY, Main.HOME_DIR);
            Config config = Config.read(new HomeDirectory(Paths.get(home), true));
            DataSourceFactory.bindDataSource(ConnectionPoolFactory.createSystemDataSource(config.getDatabaseProperties().getDatabaseConfig()));
        }
        return DataSourceFactory.getDataSource();
    }
}
