package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.support.EditableDao;

/**
 * Klasa <code>PositionDao</code> definiuje metody, wykorzystywane do operacji odczytu i zapisu pozycji.
 */
public interface PositionDao extends EditableDao<Position, Long> {

}
