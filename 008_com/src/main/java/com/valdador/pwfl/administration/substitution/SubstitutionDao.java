package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.support.EditableDao;

/**
 *	Interfejs dao zastępstw.
 */
public interface SubstitutionDao extends EditableDao<Substitution, Long> {

}
