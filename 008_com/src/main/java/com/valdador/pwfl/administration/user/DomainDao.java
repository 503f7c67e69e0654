/*
 * Specializes EditableDao for Domain, with Long as the second type argument.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.EditableDao;

public interface DomainDao extends EditableDao<Domain, Long>{

}
