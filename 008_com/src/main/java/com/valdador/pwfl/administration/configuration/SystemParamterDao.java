/*
 * Types EditableDao for system parameters with Long ids, adding no members.
 */
package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.support.EditableDao;

public interface SystemParamterDao extends EditableDao<SystemParameter, Long> {
}
