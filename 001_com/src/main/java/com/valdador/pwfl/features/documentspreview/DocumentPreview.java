/*
 * Builds a read-only view of one archived file for a search result, copying its id, name,
 * description, date and document class at construction together with the process and activity it
 * was found under. It also builds two relative links from those values: one to the file, and one
 * to its information page.
 */
package com.valdador.pwfl.features.documentspreview;

import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfFile;

import java.util.Date;

import org.springframework.util.StringUtils;

public class DocumentPreview {
	
	private String name;
	private Long id;
	private String description;
	private Date date;
	private DocumentClass documentClass;
	private String processId;
	private String activityId;
	private boolean containsInformation;
	
	public DocumentPreview(WfFile file, String processId, String activityId, boolean containsInformation) {
		this.id = file.getId();
		this.name = file.getFileName();
		this.description = file.getDescription();
		this.date = file.getFileDate();
		this.documentClass = file.getDocumentClass();
		this.processId = processId;
		this.activityId = activityId;
		this.containsInformation = containsInformation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Returns the class's name rather than the class object.
	 */
	public String getDocumentClass() {
		return documentClass.getName();
	}
	
	public boolean getContainsInformation() {
		return containsInformation;
	}

	/**
	 * The process id is appended as is. The activity part is added only when the activity id has
	 * text, so a blank activity gives just ShowFile.do?fileName=<encoded id>&processId=<process
	 * id>.
	 */
	public String getUrl() {
		StringBuilder sb = new StringBuilder("ShowFile.do?fileName=");
		sb.append(Tools.encodeStringBase64(Long.toString(this.id)));
		sb.append("&processId=");
		sb.append(this.processId);
		if (StringUtils.hasText(this.activityId)) {
			sb.append("&activityId=");
			sb.append(this.activityId);
		}
		return sb.toString();
	}
	
	/**
	 * Gives an empty string rather than null when the flag is off. Otherwise the link carries the
	 * encoded file id and the document class's id.
	 */
	public String getUrlInformation() {
		if (!containsInformation) {
			return "";
		}
		StringBuilder sb = new StringBuilder("ShowDocumentInformation.do?fileId=");
		sb.append(Tools.encodeStringBase64(Long.toString(this.id)));
		sb.append("&docClassId=");
		sb.append(this.documentClass.getId());
		return sb.toString();
	}
}
