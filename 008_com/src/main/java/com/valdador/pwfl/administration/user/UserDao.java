package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.EditableDao;

/**
 * Interfejs <code>UserDao</code> definiuje metody do zapisywania i edycji pojedynczego użytkownika.
 */
public interface UserDao extends EditableDao<User, Long> {

}
