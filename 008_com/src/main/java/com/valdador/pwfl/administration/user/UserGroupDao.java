/*
 * Specializes EditableDao for UserGroup, with Long as the second type argument.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.EditableDao;

public interface UserGroupDao extends EditableDao< UserGroup, Long > {

}
