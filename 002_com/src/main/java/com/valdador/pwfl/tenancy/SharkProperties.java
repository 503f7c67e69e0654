/*
 * Builds the process engine's global Properties by loading a base file and overlaying per-client
 * database settings taken from the Configuration singleton. For each client it writes
 * DatabaseManager.DB.<id>.* keys and removes per-table cache keys, then sets the database list,
 * default database, column names, engine class names and id generator cache. The result lives in a
 * static field that getProperties exposes, so init must run before any reader and a second call
 * replaces the whole set.
 */
package com.valdador.pwfl.tenancy;

import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.config.Database;
import com.valdador.pwfl.tenancy.config.EnginePool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class SharkProperties {

    /**
     * Null until init succeeds; shared by every caller of getProperties.
     */
    private static Properties properties;

    /**
     * Each client needs a database and an engine pool with a non-null max pool size, and its url,
     * username, password and driver must be non-null because Properties rejects null values.
     */
    public static void init(File conf) {
        try {
            properties = PropertiesLoaderUtils.loadProperties(new FileSystemResource(conf));

            Configuration configuration = Configuration.getInstance();
            List<String> databasesId = new ArrayList<>();
            // Table names whose per-client cache settings are removed inside the loop below.
            String[] names = new String[]{"ActivityStates", "ProcessStates", "ProcessStateEventAudits",
                    "ActivityStateEventAudits", "EventTypes"};

            for (Client client : configuration.getClients()) {
                String clientId = client.getId();
                // Client ids are quoted, so clients a and b give "a","b" in
                // DatabaseManager.Databases[].
                databasesId.add("\"" + clientId + "\"");

                Database database = client.getDatabase();
                EnginePool enginePool = database.getEnginePool();

                // Fixed per-client values written over anything the base file holds; cache sizes
                // of zero apply to the lock table.
                properties.setProperty(String.format("DatabaseManager.DB.%s.ObjectId.CacheSize", clientId), "400");
                properties.setProperty(String.format("DatabaseManager.DB.%s.ObjectId.MinValue", clientId), "1000000");
                properties.setProperty(String.format("DatabaseManager.DB.%s.Connection.AllocationTimeout", clientId), "10000");
                properties.setProperty(String.format("DatabaseManager.DB.%s.Connection.Logging", clientId), "true");
                properties.setProperty(String.format("DatabaseManager.DB.%s.LockTable.cache.maxCacheSize", clientId), "0");
                properties.setProperty(String.format("DatabaseManager.DB.%s.LockTable.cache.maxSimpleCacheSize", clientId), "0");
                properties.setProperty(String.format("DatabaseManager.DB.%s.LockTable.cache.maxComplexCacheSize", clientId), "0");

                // Connection data comes from the client's own database entry, so each tenant gets
                // a separate logical database.
                properties.setProperty(String.format("DatabaseManager.DB.%s.Connection.MaxPoolSize", clientId), enginePool.getMaxPoolSize().toString());
                properties.setProperty(String.format("DatabaseManager.DB.%s.Connection.Url", clientId), database.getUrl());
                properties.setProperty(String.format("DatabaseManager.DB.%s.Connection.User", clientId), database.getUsername());
                properties.setProperty(String.format("DatabaseManager.DB.%s.Connection.Password", clientId), database.getPassword());
                properties.setProperty(String.format("DatabaseManager.DB.%s.JdbcDriver", clientId), database.getDriverClassName());
                properties.setProperty(String.format("DatabaseManager.DB.%s.dbName", clientId), configuration.getDatabaseType());

                // Removing these keys leaves no table-specific cache override from the base file
                // for this client.
                for (String name : names) {
                    properties.remove(String.format("DatabaseManager.DB.%s.%s.cache.maxCacheSize", clientId,name));
                    properties.remove(String.format("DatabaseManager.DB.%s.%s.cache.maxSimpleCacheSize", clientId,name));
                    properties.remove(String.format("DatabaseManager.DB.%s.%s.cache.maxComplexCacheSize", clientId, name));
                    properties.remove(String.format("DatabaseManager.DB.%s.%s.cache.initialCondition", clientId, name));
                }
            }
            // A blank configured name deletes the key instead of writing an empty value.
            setObjectIdProperty(configuration.getObjectIdColumnName());
            setVersionProperty(configuration.getVersionColumnName());
            properties.setProperty("DatabaseManager.Databases[]", StringUtils.join(databasesId, ","));
            // Quoted like the entries in Databases[].
            properties.setProperty("DatabaseManager.DefaultDatabase", "\"" + configuration.getDefaultDatabase() + "\"");

            // Global defaults set cache sizes to zero.
            properties.setProperty("DatabaseManager.defaults.cache.maxCacheSize", "0");
            properties.setProperty("DatabaseManager.defaults.cache.maxSimpleCacheSize", "0");
            properties.setProperty("DatabaseManager.defaults.cache.maxComplexCacheSize", "0");

            // Points the engine at the tenant-routing implementations, such as
            // TenancyDODSRepositoryPersistenceManager.
            properties.setProperty("RepositoryPersistenceManagerClassName", "com.valdador.pwfl.tenancy.TenancyDODSRepositoryPersistenceManager");
            properties.setProperty("UserTransactionManagerClassName", "com.valdador.pwfl.tenancy.transaction.TenancyRoutingUserTransactionFactory");
            properties.setProperty("TransactionManagerClassName", "com.valdador.pwfl.tenancy.transaction.TenancyRoutingTransactionFactory");

            setIdGeneratorCache();
        } catch (IOException e) {
            // A missing or unreadable file surfaces as IllegalArgumentException wrapping the
            // IOException.
            throw new IllegalArgumentException(e);
        }
    }

    private static void setObjectIdProperty(String value) {
        String key = "DatabaseManager.ObjectIdColumnName";
        setOrRemoveProperty(key, value);
    }

    private static void setVersionProperty(String value) {
        String key = "DatabaseManager.VersionColumnName";
        setOrRemoveProperty(key, value);
    }

    private static void setOrRemoveProperty(String key, String value) {
        if (StringUtils.isNotBlank(value)) {
            properties.setProperty(key, value);
        } else {
            properties.remove(key);
        }
    }

    /**
     * Sets the default id generator cache size to 1 and removes the per-type overrides, so the
     * default applies to those types.
     */
    private static void setIdGeneratorCache() {
        properties.setProperty("DODS.defaults.IdGenerator.CacheSize", "1");
        properties.remove("DODS.IdGenerator._process_.CacheSize");
        properties.remove("DODS.IdGenerator._activity_.CacheSize");
        properties.remove("DODS.IdGenerator._assignment_.CacheSize");
        properties.remove("DODS.IdGenerator._xpdldata_.CacheSize");
    }

    public static Properties getProperties() {
        return properties;
    }
}
