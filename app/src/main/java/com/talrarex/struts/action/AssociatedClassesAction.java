package com.talrarex.struts.action;

import com.talrarex.i18n.I18NCustom;
import com.valdador.pwfl.archive.DocumentClassAssociationService;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.archive.DocumentClassesAssociationTable;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.struts.action.Action;

/**
 * The associations of a document class with others, as its screens list them.
 */
public class AssociatedClassesAction extends Action {

	/** The class's associations to the classes it is the parent of, their names in the user's language. */
	public List<DocumentClassesAssociationTable> getAllAssociations(Long docClassId, I18NCustom customi18n) {
		return SpringContext.getBean(DocumentClassAssociationService.class).getDocClassAssociationsForParentDocClass(docClassId)
				.stream()
				.map(association -> new DocumentClassesAssociationTable(association.getId(),
						customi18n.getString(association.getParentClass().getName()),
						customi18n.getString(association.getChildClass().getName())))
				.collect(Collectors.toList());
	}
}
