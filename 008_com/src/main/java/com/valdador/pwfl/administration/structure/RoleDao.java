package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.support.EditableDao;

/**
 * Klasa <code>RoleDao</code> definiuje metody, wykorzystywane do operacji odczytu i zapisu ról definiowanych w pakiecie.
 */
public interface RoleDao extends EditableDao<Role, Long> {

	Role getRole( String roleId, String packageName, String versionId );

}
