/*
 * EditableDao typed to MicrosoftGraphRefreshToken rows with Long ids.
 */
package com.valdador.pwfl.microsoft.graph;

import com.valdador.pwfl.support.EditableDao;

public interface MicrosoftGraphRefreshTokenDao extends EditableDao<MicrosoftGraphRefreshToken, Long> {
}
