/*
 * Data access for email configurations keyed by Long id, through EditableDao's generic operations.
 */
package com.valdador.pwfl.administration.email.configuration;

import com.valdador.pwfl.support.EditableDao;

public interface EmailConfigurationDao extends EditableDao<EmailConfiguration, Long> {
}
