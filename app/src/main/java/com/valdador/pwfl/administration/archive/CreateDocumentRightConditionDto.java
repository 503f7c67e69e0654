package com.valdador.pwfl.administration.archive;

import com.valdador.pwfl.workflow.constant.DocumentAuthorizationConditionType;

import lombok.Data;

/**
 * A condition under which a user or group sees the documents of a class: its type, the index it
 * reads, the operator and value it compares with (the type COMPAREVALUES), negated or not.
 */
@Data
public class CreateDocumentRightConditionDto {

	private String resourceName;
	private boolean group;
	private DocumentAuthorizationConditionType type;
	private Long documentClassIndexId;
	private String operator;
	private boolean negation;
	private String value;
}
