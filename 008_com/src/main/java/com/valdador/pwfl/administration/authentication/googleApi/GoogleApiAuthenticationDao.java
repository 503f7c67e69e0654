/*
 * EditableDao for Google API authentications with String as the second type argument; it adds
 * nothing.
 */
package com.valdador.pwfl.administration.authentication.googleApi;

import com.valdador.pwfl.support.EditableDao;

public interface GoogleApiAuthenticationDao extends EditableDao<GoogleApiAuthentication, String> {
}
