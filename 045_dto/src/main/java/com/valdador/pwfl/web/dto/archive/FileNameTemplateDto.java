/*
 * Holds a file-name template string for a document class id. Instances come either from the Lombok
 * builder on the two-argument constructor or from the no-argument constructor followed by the
 * setters.
 */
package com.valdador.pwfl.web.dto.archive;

import java.beans.ConstructorProperties;

import lombok.Builder;

public class FileNameTemplateDto {

	private Long documentClassId;
	private String template;
	
	public static FileNameTemplateDtoBuilder builder() {
		return new FileNameTemplateDtoBuilder();
	}
	
	@Builder
	@ConstructorProperties({"documentClassId", "template"})
	public FileNameTemplateDto(final Long documentClassId, final String template) {
		this.documentClassId = documentClassId;
		this.template = template;
	}
		public Long getDocumentClassId() {
			return this.documentClassId;
		}


		public String getTemplate() {
			return this.template;
		}

		public void setDocumentClassId(final Long documentClassId) {
			this.documentClassId = documentClassId;
		}

		public void setTemplate(final String template) {
			this.template = template;
		}


		public FileNameTemplateDto() {
		}
}
