package com.valdador.pwfl.license;

import com.valdador.pwfl.database.DataSourceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

/**
 * Reads the licence stored in table {@code pm_license} and gives its {@link LicenseData}. Without a
 * stored licence, or with one that cannot be verified, the system is blocked.
 */
@Slf4j
public class LicenseAccessor {

    static final String NO_LICENSE = "No license loaded";
    static final String UNVERIFIED_LICENSE = "The license cannot be verified";

    private static volatile LicenseData instance;

    public static LicenseData getInstance() {
        LicenseData data = instance;
        if (data == null) {
            synchronized (LicenseAccessor.class) {
                if (instance == null) {
                    instance = read();
                }
                data = instance;
            }
        }
        return data;
    }

    /** Reads the stored licence again; LicenseTimerTask calls it periodically. */
    public static synchronized void reload() {
        instance = read();
    }

    private static LicenseData read() {
        try (Connection connection = DataSourceFactory.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT count(*) FROM pm_license");
             ResultSet resultSet = statement.executeQuery()) {
            resultSet.next();
            if (resultSet.getLong(1) == 0) {
                log.warn("No license loaded: the system is blocked");
                return LicenseData.blocked(NO_LICENSE);
            }
            log.warn("The stored license cannot be verified: the system is blocked");
            return LicenseData.blocked(UNVERIFIED_LICENSE);
        } catch (SQLException e) {
            log.warn("Cannot read the license: the system is blocked", e);
            return LicenseData.blocked(NO_LICENSE);
        }
    }
}
