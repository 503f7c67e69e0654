/*
 * Creates system parameters through the system-parameter service and reads them back through
 * SystemProperties' static getters and through the parameter finder. A text parameter and a long
 * parameter come back as typed values. A missing key falls back to the given default. A password
 * parameter is stored in a form other than its plain value, yet getPassword returns it plain.
 * Every key and category carries the per-instance suffix.
 */
package com.valdador.pwfl.administration.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * System parameters stored on PostgreSQL and read back through SystemProperties.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class SystemPropertiesTest {


    /**
     * The base-36 nanoTime suffix keeps keys unique across runs against a shared database, since
     * nothing here deletes the created rows.
     */
    private final String suffix = Long.toString(System.nanoTime(), 36);

    @Test
    void storedParameterIsReadBack() throws Exception {
        Category category = new Category("test-" + suffix);
        SystemParameter text = new SystemParameter(category, ParameterType.TEXT, "Test.Text." + suffix);
        text.setValue("stored value");
        SystemParameter number = new SystemParameter(category, ParameterType.LONG, "Test.Long." + suffix);
        // Values are set as strings whatever the type, and getLong later parses "42" into 42L.
        number.setValue("42");
        ServiceFactory.getSystemParameterService().create(text);
        ServiceFactory.getSystemParameterService().create(number);

        assertEquals("stored value", SystemProperties.getString("Test.Text." + suffix));
        assertEquals(42L, SystemProperties.getLong("Test.Long." + suffix));
        // A key that was never created returns the supplied default instead of failing.
        assertEquals("default", SystemProperties.getString("Test.Missing." + suffix, "default"));

        // the categories with their parameters, as the startup reads them into the engine's settings
        Category stored = FinderFactory.getSystemParameterFinder().getAllCategories("systemParameters").stream()
                .filter(c -> c.getKey().equals("test-" + suffix)).findFirst().orElseThrow();
        // Only the two parameters created in this test sit under the suffixed category, so its
        // size is exactly 2.
        assertEquals(2, stored.getSystemParameters().size());
    }

    @Test
    void passwordIsStoredEncryptedAndReadBackPlain() throws Exception {
        SystemParameter password = new SystemParameter(new Category("test-" + suffix), ParameterType.PASSWORD, "Test.Password." + suffix);
        password.setValue("s3cret");
        ServiceFactory.getSystemParameterService().create(password);

        // The raw stored string differs from the plain value, so the service changes it on create,
        // and getPassword reverses that.
        assertNotEquals("s3cret", ServiceFactory.getSystemParameterService().getParameter("Test.Password." + suffix).getValueString());
        assertEquals("s3cret", SystemProperties.getPassword("Test.Password." + suffix));
    }
}
