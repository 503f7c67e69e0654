/*
 * Extends generic editing of email configurations with lookup of the default one, choosing a
 * default by id, and validation.
 */
package com.valdador.pwfl.administration.email.configuration;

import com.valdador.pwfl.support.EditableService;

public interface EmailConfigurationService extends EditableService<EmailConfiguration, Long> {

    EmailConfiguration getDefaultConfiguration() throws DefaultConfigurationNotFoundException;


    void setAsDefault(Long id);

    void validateEmailConfiguration(EmailConfiguration configuration);
}
