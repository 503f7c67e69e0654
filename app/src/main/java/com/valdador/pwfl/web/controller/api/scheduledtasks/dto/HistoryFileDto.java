package com.valdador.pwfl.web.controller.api.scheduledtasks.dto;

import com.valdador.pwfl.customfile.dao.CustomFileEntity;

import lombok.Getter;

/**
 * A file a run saved, by its id and name.
 */
@Getter
public class HistoryFileDto {

	private final Long id;

	private final String fileName;

	public HistoryFileDto(CustomFileEntity file) {
		this.id = file.getId();
		this.fileName = file.getFileName();
	}
}
