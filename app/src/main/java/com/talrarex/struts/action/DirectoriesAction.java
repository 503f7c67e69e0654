package com.talrarex.struts.action;

import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.archive.DirectoryDto;
import com.valdador.pwfl.web.support.DirectoryMapper;

import java.util.Map;

import org.apache.struts.action.Action;

/**
 * The archive's directories, as their screens list them.
 */
public class DirectoriesAction extends Action {

	/** The directory as its list shows it, with the free space the database counts for it. */
	public static DirectoryDto convertToDirectoryDto(Directory directory, Map<Long, Long> freeSpace) {
		DirectoryDto dto = SpringContext.getBean(DirectoryMapper.class).fromEntity(directory);
		dto.setDirectoryFreeSpace(freeSpace.getOrDefault(directory.getId(), directory.getDirectoryFreeSpace()));
		return dto;
	}
}
