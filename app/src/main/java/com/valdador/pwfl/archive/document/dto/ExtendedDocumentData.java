package com.valdador.pwfl.archive.document.dto;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** A found document's information with its file's: owner, original name and the version's state, number, check-out and comment. */
@Data
@EqualsAndHashCode(callSuper = true)
public class ExtendedDocumentData extends DocumentData {

	private String owner;
	private String originalName;
	private String state;
	private Integer version;
	private Date checkoutDate;
	private String checkoutUser;
	private String comment;
}
