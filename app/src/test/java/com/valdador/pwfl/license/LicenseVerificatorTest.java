/*
 * Binds a fresh schema with an empty pm_license table as the program's data source, then checks
 * the licence answers in two states: no row, and a row whose bytes cannot be verified. Every check
 * calls LicenseAccessor.reload first, so the cached licence matches the table. The second test
 * deletes its row and reloads in a finally block, so the empty state the first test expects holds
 * in either test order.
 */
package com.valdador.pwfl.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.util.SessionManager;
import com.valdador.pwfl.database.DataSourceFactory;
import com.valdador.pwfl.database.FreshSchema;
import com.valdador.pwfl.license.exceptions.LicenseInvalidException;

import java.util.List;

import javax.servlet.http.HttpSessionEvent;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;

/**
 * The licence checks with no licence the program can verify: everything stays blocked.
 */
class LicenseVerificatorTest {

    private static final String SCHEMA = "license_test";
    private static JdbcTemplate jdbc;

    @BeforeAll
    static void bind() {
        DataSource dataSource = FreshSchema.dataSource(SCHEMA);
        jdbc = new JdbcTemplate(dataSource);
        // The table is created before the data source is bound, so any licence read finds the
        // table with no rows.
        jdbc.execute("CREATE TABLE pm_license (id bigint PRIMARY KEY, licensedata bytea, publickey bytea)");
        DataSourceFactory.bindDataSource(dataSource);
    }

    @AfterAll
    static void drop() {
        // CASCADE drops the table along with the schema.
        jdbc.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
    }

    @Test
    void withoutLicenceLoginReportsItAndNoUserOrPackageMayBeAdded() throws Exception {
        // Reloads so the cached licence reflects the empty table, not a row left by the other
        // test.
        LicenseAccessor.reload();
        assertTrue(LicenseAccessor.getInstance().isAllBlocked());
        assertEquals(LicenseAccessor.NO_LICENSE, LicenseVerificator.validateOnLogin());
        assertFalse(LicenseVerificator.isNextUserAllowed());
        // The argument is null because only the LicenseInvalidException matters here.
        assertThrows(LicenseInvalidException.class, () -> LicenseVerificator.canPackageBeLoad(null));

        // the one session left is for the administrator who loads a licence
        assertTrue(LicenseVerificator.isNextSessionAllowed());
        // Registers one session for user "admin" with SessionManager; after that,
        // isNextSessionAllowed turns false.
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("username", "admin");
        SessionManager.onCreate(new HttpSessionEvent(session));
        try {
            assertFalse(LicenseVerificator.isNextSessionAllowed());
        } finally {
            // The session is destroyed even if the assertion fails, which keeps the session count
            // from leaking into other tests.
            SessionManager.onDestroy(new HttpSessionEvent(session));
        }
    }

    @Test
    void aStoredLicenceThatCannotBeVerifiedKeepsTheSystemBlocked() throws Exception {
        // Stores one-byte licence data and key bytes under id 1; validateOnLogin must then report
        // UNVERIFIED_LICENSE rather than NO_LICENSE.
        jdbc.update("INSERT INTO pm_license (id, licensedata, publickey) VALUES (1, ?, ?)", new byte[] {1}, new byte[] {2});
        try {
            LicenseAccessor.reload();
            assertEquals(LicenseAccessor.UNVERIFIED_LICENSE, LicenseVerificator.validateOnLogin());
            assertThrows(LicenseInvalidException.class, LicenseVerificator::validateLicense);
            // With eight values passed in, a non-empty result is expected: the unverified licence
            // yields at least one reported problem.
            assertFalse(LicenseVerificator.canLicenseBeLoaded(List.of("1", "2", "3", "4", "5", "6", "7", "8")).isEmpty());
        } finally {
            jdbc.update("DELETE FROM pm_license");
            LicenseAccessor.reload();
        }
    }
}
