package com.valdador.pwfl.web.support;

import com.valdador.pwfl.administration.archive.DocumentClassRightType;
import com.valdador.pwfl.archive.DocumentDetachProtectionTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.dto.archive.DocumentRightConditionTypeDto;
import com.valdador.pwfl.workflow.constant.DocumentAuthorizationConditionType;

import java.util.EnumSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The document class protections' values as the API shows them.
 */
@Component
public class DocumentClassProtectionMapper {

	/** The condition types that read an index of the class. */
	private static final Set<DocumentAuthorizationConditionType> WITH_INDEX = EnumSet.of(DocumentAuthorizationConditionType.COMPAREVALUES,
			DocumentAuthorizationConditionType.USEROUS, DocumentAuthorizationConditionType.USERSUBOUS,
			DocumentAuthorizationConditionType.USEROUSYMBOLS, DocumentAuthorizationConditionType.USERSUBOUSYMBOLS);

	@Autowired
	private MessageHelperBean messageHelper;

	public DocumentRightConditionTypeDto toDocumentRightConditionTypeDto(DocumentAuthorizationConditionType type) {
		return DocumentRightConditionTypeDto.builder()
				.name(type.name())
				.value(type.getValue())
				.indexVisible(WITH_INDEX.contains(type))
				.comparisonVisible(type == DocumentAuthorizationConditionType.COMPAREVALUES)
				.build();
	}

	/** Read, modify or delete in the user's language; empty without a level. */
	public String getRightLevelText(DocumentClassRightType rightLevel) {
		if (rightLevel == null) {
			return "";
		}
		switch (rightLevel) {
			case DELETE:
				return messageHelper.getMessage("Usuwanie");
			case MODIFY:
				return messageHelper.getMessage("Modyfikacja");
			default:
				return messageHelper.getMessage("Odczyt");
		}
	}

	/** The detach type as it is stored (default, always, added_here). */
	public String getDocumentDetachTypeText(DocumentDetachProtectionTypes documentDetachType) {
		return documentDetachType != null ? documentDetachType.getType() : "";
	}
}
