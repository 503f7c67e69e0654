package com.talrarex.database.documentViews.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A task of a process definition that a document view may name: its definition id and translated name. */
@Getter
@AllArgsConstructor
public class DocumentViewsTaskDto {

	private final String id;
	private final String text;
}
