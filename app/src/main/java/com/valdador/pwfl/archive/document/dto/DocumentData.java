package com.valdador.pwfl.archive.document.dto;

import com.talrarex.util.IndexData;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/** A found document as the search's information panel shows it: its class, its file and its index values. */
@Data
public class DocumentData {

	private Long documentId;
	private Long fileId;
	private Long documentClassId;
	private String documentClassName;
	private String documentDate;
	private List<IndexData> indexes = new ArrayList<>();
}
