/*
 * Adds to EditableDao the UserData lookups by user name, alone or with a key, and deletion by user
 * name.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface UserDataDao extends EditableDao<UserData, Long> {

	UserData get(String userName, String key);

	List<UserData> get(String userName);

	void delete(String userName);
}
