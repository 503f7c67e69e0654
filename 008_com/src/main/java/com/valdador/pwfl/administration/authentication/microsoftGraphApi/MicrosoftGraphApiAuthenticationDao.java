/*
 * EditableDao for Microsoft Graph API authentication entities with String as the second type
 * argument; it adds nothing.
 */
package com.valdador.pwfl.administration.authentication.microsoftGraphApi;

import com.valdador.pwfl.support.EditableDao;

public interface MicrosoftGraphApiAuthenticationDao extends EditableDao<MicrosoftGraphApiAuthentication, String> {
}
