/*
 * Declares data access for DocumentProtection records keyed by Long ids.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

public interface DocumentProtectionDao extends EditableDao<DocumentProtection, Long> {
}
