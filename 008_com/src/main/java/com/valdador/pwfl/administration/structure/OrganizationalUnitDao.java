package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.support.EditableDao;

/**
 * Klasa <code>OrganizationalUnitDao</code> definiuje metody, wykorzystywane do operacji odczytu i zapisu struktur organizacyjnych.
 */
public interface OrganizationalUnitDao extends EditableDao<OrganizationalUnit, Long> {

}
