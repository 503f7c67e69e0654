package com.talrarex.database;

import com.talrarex.util.documents.handlers.DocumentHandlerTypes;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An action of a document class as its screens show and change it (a row of pm_actions): its name,
 * the event that runs it (source), whether a new version runs it too, its type and its values (the
 * process or script, and the "index=variable" pairs joined by "&").
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActionTable {

	private Long id;
	private Long docclassId;
	private String actionName;
	private String actionSource;
	private Boolean invokeForNewVersion;
	private String actionType;
	private String actionValue;
	private String actionValue2;

	/** The handler of the action's type (the type's value, as DocumentClassAction keeps it). */
	public DocumentHandlerTypes getHandlerType() {
		return Arrays.stream(DocumentHandlerTypes.values()).filter(type -> type.value.equals(actionType)).findFirst()
				.orElseThrow(() -> new IllegalStateException("Unknown action type: " + actionType));
	}
}
