/*
 * Declares data access for Link records keyed by Long ids.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

public interface LinkDao extends EditableDao<Link, Long> {

}
