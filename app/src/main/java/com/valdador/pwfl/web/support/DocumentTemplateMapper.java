/*
 * Converts document templates between the database row type and the archive DTOs. Reading copies
 * id, process, name and path, and creating builds a new row. Updating loads the stored row and
 * changes only its name and path.
 */
package com.valdador.pwfl.web.support;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.web.dto.archive.NewDocumentTemplateDto;
import com.valdador.pwfl.web.dto.archive.ReadDocumentTemplateDto;
import com.valdador.pwfl.web.dto.archive.UpdateDocumentTemplateDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DocumentTemplateMapper {

	@Autowired
	private DocumentTemplateService documentTemplateService;

	public ReadDocumentTemplateDto toReadDocumentTemplateDto(DocumentTemplateTable template) {
		return new ReadDocumentTemplateDto(template.getId(), template.getProcessId(), template.getTemplateName(), template.getTemplatePath());
	}

	public DocumentTemplateTable toEntity(NewDocumentTemplateDto dto) {
		// The row's constructor takes name, path and process id in that order.
		return new DocumentTemplateTable(dto.getTemplateName(), dto.getTemplatePath(), dto.getProcessId());
	}

	/** The stored template (its process kept) with the new name and path. */
	public DocumentTemplateTable toEntity(UpdateDocumentTemplateDto dto) {
		// A null id is refused the same way as an id the service does not find, both with the
		// translated message. Only name and path are then changed, so the stored process stays.
		DocumentTemplateTable template = dto.getId() == null ? null : documentTemplateService.get(dto.getId());
		if (template == null) {
			throw new IllegalArgumentException(MessageHelper.getMessage("Szablon_nie_istnieje"));
		}
		template.setTemplateName(dto.getTemplateName());
		template.setTemplatePath(dto.getTemplatePath());
		return template;
	}
}
