/*
 * Reads and writes plugin configuration rows (id, name, entry file name) with plain JDBC. Each
 * call opens its own connection through DBManagement and closes it in a finally block, and an
 * SQLException surfaces as an IllegalStateException. Lookup by id loads the whole table and
 * filters it in memory, and saving replaces a row with a delete followed by an insert, each on its
 * own connection.
 */
package com.valdador.pwfl.persistence.plugins;

import com.talrarex.database.DBManagement;
import com.talrarex.database.plugin.PluginConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The installed plugins' configurations in table pm_plugins.
 */
public final class PluginConfigurationDAO {

    private PluginConfigurationDAO() {
    }

    /** The plugins by id, from the first-th on; a limit of 0 takes all. */
    public static List<PluginConfiguration> getPlugins(int first, int limit) {
        // LIMIT is appended only for a positive limit, so 0 or a negative value returns every row
        // from the offset on; e.g. first=20, limit=10 gives rows 21 to 30 in id order.
        String sql = "SELECT id, name, entryfilename FROM pm_plugins ORDER BY id OFFSET ?" + (limit > 0 ? " LIMIT ?" : "");
        Connection connection = DBManagement.ConnectToDB();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setInt(1, first);
            // Parameter 2 exists only when LIMIT was appended above, so it must be bound under the
            // same condition.
            if (limit > 0) {
                statement.setInt(2, limit);
            }
            List<PluginConfiguration> plugins = new ArrayList<>();
            try (ResultSet rows = statement.executeQuery()) {
                while (rows.next()) {
                    plugins.add(new PluginConfiguration(rows.getString(1), rows.getString(2), rows.getString(3)));
                }
            }
            return plugins;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            DBManagement.CloseConnection(connection);
        }
    }

    /** The plugin of that id, null when none is installed. */
    public static PluginConfiguration getPlugin(String id) {
        // getPlugins(0, 0) reads every row, and the first row whose id equals the argument is
        // returned.
        return getPlugins(0, 0).stream().filter(plugin -> plugin.getId().equals(id)).findFirst().orElse(null);
    }

    /** Stores the configuration, in place of the one of the same id. */
    public static void save(PluginConfiguration plugin) {
        // Deleting first lets save act as an upsert: an id not yet stored deletes nothing, and the
        // insert then adds it.
        delete(plugin.getId());
        update("INSERT INTO pm_plugins (id, name, entryfilename) VALUES (?, ?, ?)", plugin.getId(), plugin.getName(),
                plugin.getEntryFileName());
    }

    public static void delete(String id) {
        update("DELETE FROM pm_plugins WHERE id = ?", id);
    }

    private static void update(String sql, String... values) {
        Connection connection = DBManagement.ConnectToDB();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // Values are bound as strings to the placeholders in order, with JDBC's 1-based
            // indexes.
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            DBManagement.CloseConnection(connection);
        }
    }
}
