/*
 * Collects the outcome of a system-parameter import as four lists, one per result (added,
 * overwritten, not added, not overwritten), all of SystemParameterExportDto.
 */
package com.valdador.pwfl.web.dto.administration;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;

@Data
public class ImportResultDto {
	
	private List<SystemParameterExportDto> added;
	private List<SystemParameterExportDto> overwritten;
	private List<SystemParameterExportDto> notAdded;
	private List<SystemParameterExportDto> notOverwritten;
	
	/**
	 * Each list starts empty, so code filling the result can append at once without null checks;
	 * the Lombok setters can still replace a list.
	 */
	public ImportResultDto() {
		this.overwritten = new LinkedList<SystemParameterExportDto>();
		this.added = new LinkedList<SystemParameterExportDto>();
		this.notAdded = new LinkedList<SystemParameterExportDto>();
		this.notOverwritten = new LinkedList<SystemParameterExportDto>();
	}
}
