/*
 * Plain data carrier for one document attached to a workflow activity: file metadata, its archive
 * document class, and the uploader and attacher names.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.archive.DocumentClass;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class ActivityDocumentDto {

	private long id;
	private String fileName;
	private String description;
	private Date fileDate;
	private long size;
	private String uploader;
	private DocumentClass documentClass;
	private String attacher;

}
