package com.talrarex.database;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A row of pm_docclassconditionprotection: the condition on a class's index columns under which a
 * user or group ("true"/"false" in isGroup) sees its documents, or the class's interface protector.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocClassConditionProtectionTable {

	private Long id;
	private String docclassId;
	private String userId;
	private String isGroup;
	private String conditionType;
	private String condition;
	private String protector;

	public DocClassConditionProtectionTable(String docclassId, String userId, String isGroup, String conditionType,
			String condition) {
		this.docclassId = docclassId;
		this.userId = userId;
		this.isGroup = isGroup;
		this.conditionType = conditionType;
		this.condition = condition;
	}

	public DocClassConditionProtectionTable(String docclassId, String protector) {
		this.docclassId = docclassId;
		this.protector = protector;
	}
}
