package com.valdador.pwfl.changes.parameters.extended;

import com.valdador.pwfl.SystemContext;
import com.valdador.pwfl.administration.configuration.ParameterType;
import com.valdador.pwfl.customChanges.SystemParamUpgradeChange;

import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.FilterRegistration;

import liquibase.change.custom.CustomSqlChange;
import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;
import liquibase.statement.SqlStatement;

/**
 * Change set for migrating SPNEGO Preauthorization parameters from XML to DB config-parameters.
 */
public class SpnegoPreauthParamChange implements CustomSqlChange {

    /**
     * Every parameter will be added to the config parameter category with this name.
     */
    private static String CATEGORY = "Authorization";

    /**
     * Name of the SPNEGO authorisation filter.
     */
    private static String SPNEGO_FILTER_NAME = "SpnegoHttpFilter";

    //keys for config params
    private static String PREAUTH_USERNAME_KEY = "spnego.preauth.username";
    private static String PREAUTH_PASSWORD_KEY = "spnego.preauth.password";

    //used if parameter is not defined in config file, do not change! An empty password stores no value:
    //reads give the parameter's defined default until an administrator sets one
    private static String DEFAULT_PREAUTH_USERNAME = "Administrator";
    private static String DEFAULT_PREAUTH_PASSWORD = "";

    @Override
    public SqlStatement[] generateStatements(Database database) throws CustomChangeException {
        // Defaults are read from the live servlet context when statements are generated. The
        // migrated values therefore depend on the web.xml deployed at that moment.
        SystemParamUpgradeChange usernameChange = createUsernameChange();
        SystemParamUpgradeChange passwordChange = createPasswordChange();

        // Username statements come first, then password statements, each in the order its own
        // change produced them.
        return Stream.concat(Stream.of(usernameChange.generateStatements(database)),
                Stream.of(passwordChange.generateStatements(database)))
                .toArray(SqlStatement[]::new);
    }

    private SystemParamUpgradeChange createUsernameChange() {
        SystemParamUpgradeChange change = new SystemParamUpgradeChange();
        change.setCategory(CATEGORY);
        change.setParameterKey(PREAUTH_USERNAME_KEY);
        change.setRemovable(Boolean.FALSE.toString());
        change.setParameterType(ParameterType.TEXT.toString());
        //default value will be replaced with value from web.xml configuration if it was defined there
        change.setDefaultValue(getFilterInitParameter(SPNEGO_FILTER_NAME, PREAUTH_USERNAME_KEY, DEFAULT_PREAUTH_USERNAME));

        return change;
    }

    private SystemParamUpgradeChange createPasswordChange() {
        SystemParamUpgradeChange change = new SystemParamUpgradeChange();
        change.setCategory(CATEGORY);
        change.setParameterKey(PREAUTH_PASSWORD_KEY);
        change.setRemovable(Boolean.FALSE.toString());
        change.setParameterType(ParameterType.PASSWORD.toString());
        //default value will be replaced with value from web.xml configuration if it was defined there
        change.setDefaultValue(getFilterInitParameter(SPNEGO_FILTER_NAME, PREAUTH_PASSWORD_KEY, DEFAULT_PREAUTH_PASSWORD));

        return change;
    }

    /**
     * Returns the named filter's init parameter as registered in the servlet context. Falls back
     * to defaultValue when the filter is not registered or does not declare the parameter.
     * SystemContext must hold a servlet context when the change set runs.
     */
    private String getFilterInitParameter(String filterName, String parameterName, String defaultValue) {
        FilterRegistration filterRegistration = SystemContext.get().getServletContext().getFilterRegistration(filterName);
        if (filterRegistration != null) {
            Map<String, String> initParameters = filterRegistration.getInitParameters();
            // A declared parameter is migrated as written, even when empty. The default applies
            // only when the key is absent.
            if (initParameters.containsKey(parameterName)) {
                return initParameters.get(parameterName);
            }
        }

        return defaultValue;
    }

    @Override
    public String getConfirmationMessage() {
        // No confirmation message is reported for this change.
        return null;
    }

    @Override
    public void setUp() {

    }

    @Override
    public void setFileOpener(ResourceAccessor resourceAccessor) {

    }

    @Override
    public ValidationErrors validate(Database database) {
        return null;
    }
}
