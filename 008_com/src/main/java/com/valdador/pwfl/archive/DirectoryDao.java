/*
 * Editable Directory DAO plus a name-clash check and a listing of the directories for one device
 * id.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;

public interface DirectoryDao extends EditableDao<Directory, Long> {
	Boolean directoryWithNameAlreadyExists(Directory directory);
	List<Directory> getDirectoriesForDevice(Long id, String... fields);
}
