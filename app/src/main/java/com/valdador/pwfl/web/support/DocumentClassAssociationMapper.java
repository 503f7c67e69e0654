/*
 * Converts document class associations between stored entities and API DTOs, and counts the
 * documents an association links to a given document. Writing rebuilds an association from an
 * upsert DTO, resolving both classes through DocumentClassService and each index through
 * DocumentClassIndexFinder. Every count goes through one private helper that asks
 * DocumentClassAssociationService for the associated documents and keeps only the total. The side
 * of the association only decides which class counts as the other one.
 */
package com.valdador.pwfl.web.support;

import com.valdador.pwfl.administration.archive.AssociatedIndexes;
import com.valdador.pwfl.administration.archive.DisplayedIndex;
import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAssociationService;
import com.valdador.pwfl.archive.DocumentClassIndexFinder;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.web.dto.archive.AssociatedDocumentsDto;
import com.valdador.pwfl.web.dto.archive.AssociatedIndexesDto;
import com.valdador.pwfl.web.dto.archive.DisplayedIndexDto;
import com.valdador.pwfl.web.dto.archive.DocumentClassAssociationDto;
import com.valdador.pwfl.web.dto.archive.DocumentDto;
import com.valdador.pwfl.web.dto.archive.UpsertDocumentClassAssociationDto;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DocumentClassAssociationMapper {

	@Autowired
	private DocumentClassService documentClassService;
	@Autowired
	private DocumentClassIndexFinder documentClassIndexFinder;
	@Autowired
	private DocumentClassAssociationService documentClassAssociationService;

	/**
	 * The parent and child classes and both index lists are dereferenced directly, so the
	 * association must carry all four.
	 */
	public DocumentClassAssociationDto toDocumentClassAssociationDto(DocumentClassAssociation association) {
		DocumentClassAssociationDto dto = new DocumentClassAssociationDto();
		dto.setId(association.getId());
		dto.setParentClassId(association.getParentClass().getId());
		dto.setChildClassId(association.getChildClass().getId());
		// Only the child class gets a name, translated through DocumentClassService; the parent
		// class is sent by id alone.
		dto.setChildClassName(className(association.getChildClass()));
		dto.setSeparator(association.getSeparator());
		dto.setAssociateOnEmptyValues(association.isAssociateOnEmptyValues());
		dto.setAssociatedIndexes(association.getAssociatedIndexes().stream().map(AssociatedIndexesDto::fromEntity).collect(Collectors.toList()));
		// Each displayed index keeps its own id, the id and untranslated name of the class index
		// it shows, and its ordinal number.
		dto.setDisplayedIndexes(association.getDisplayedChildIndexes().stream()
				.map(index -> new DisplayedIndexDto(index.getId(), index.getIndex().getId(), index.getOrdinalNumber(), index.getIndex().getName()))
				.collect(Collectors.toList()));
		return dto;
	}

	/** The association the DTO describes, its classes and indexes as stored; a missing class is refused. */
	public DocumentClassAssociation toDocumentClassAssociation(UpsertDocumentClassAssociationDto dto) {
		DocumentClassAssociation association = new DocumentClassAssociation();
		association.setId(dto.getId());
		// Both classes are resolved before the other fields are filled, so an unknown or null
		// class id fails with IllegalArgumentException and no association is returned.
		association.setParentClass(existingClass(dto.getParentClassId()));
		association.setChildClass(existingClass(dto.getChildClassId()));
		association.setSeparator(dto.getSeparator());
		association.setAssociateOnEmptyValues(dto.isAssociateOnEmptyValues());
		List<AssociatedIndexes> associatedIndexes = new ArrayList<>();
		// A null list leaves the association with an empty list rather than null. Each pair's
		// parent and child ids are looked up separately, so the stored pair holds the finder's
		// indexes.
		if (dto.getAssociatedIndexes() != null) {
			for (AssociatedIndexesDto pair : dto.getAssociatedIndexes()) {
				associatedIndexes.add(AssociatedIndexes.builder().parentIndex(documentClassIndexFinder.get(pair.getParentIndexId()))
						.childIndex(documentClassIndexFinder.get(pair.getChildIndexId())).build());
			}
		}
		association.setAssociatedIndexes(associatedIndexes);
		List<DisplayedIndex> displayedIndexes = new ArrayList<>();
		if (dto.getDisplayedIndexes() != null) {
			// ordinal follows the position in the sent list and is the fallback order. It advances
			// even for entries that bring their own number, so entries sent as [5, none, none] are
			// stored as 5, 1, 2.
			int ordinal = 0;
			for (DisplayedIndexDto displayed : dto.getDisplayedIndexes()) {
				displayedIndexes.add(DisplayedIndex.builder().index(documentClassIndexFinder.get(displayed.getIndexId()))
						.ordinalNumber(displayed.getOrdinalNumber() != null ? displayed.getOrdinalNumber() : ordinal).build());
				ordinal++;
			}
		}
		association.setDisplayedChildIndexes(displayedIndexes);
		return association;
	}

	/** The documents of the child class that the association joins to the document of the parent class. */
	public AssociatedDocumentsDto getParentSideAssociatedDocumentsDto(DocumentClassAssociation association, Long documentId,
			Long documentClassId, String userName) {
		// From the parent side the other class is the child class. documentId and documentClassId
		// describe the document being viewed.
		return associatedDocuments(association, association.getChildClass(), documentId, documentClassId, userName);
	}

	/** The documents of the parent class that the association joins to the document of the child class. */
	public AssociatedDocumentsDto getChildSideAssociatedDocumentsDto(DocumentClassAssociation association, Long documentId,
			Long documentClassId, String userName, List<AssociatedDocumentsDto> parentSideDtos) {
		// From the child side the other class is the parent class; the count is taken exactly as
		// from the parent side.
		return associatedDocuments(association, association.getParentClass(), documentId, documentClassId, userName);
	}

	/** The document with the number of the documents its class's associations join to it, as the user may read them. */
	public DocumentDto toDocumentDto(WfDocument document, String userName) {
		DocumentDto dto = DocumentDto.fromDocument(document);
		Long documentClassId = document.getDocumentClassId();
		long count = 0;
		// The document's class may be the parent in some associations and the child in others, so
		// both lists are walked. Each association adds the number of documents on its other side,
		// and a class with no associations gives 0.
		for (DocumentClassAssociation association : documentClassAssociationService.getDocClassAssociationsForParentDocClass(documentClassId)) {
			count += associatedDocuments(association, association.getChildClass(), document.getId(), documentClassId, userName).getDocumentsCount();
		}
		for (DocumentClassAssociation association : documentClassAssociationService.getDocClassAssociationsForChildDocClass(documentClassId)) {
			count += associatedDocuments(association, association.getParentClass(), document.getId(), documentClassId, userName).getDocumentsCount();
		}
		// The sum is built as a long and narrowed to int only here, so a total above
		// Integer.MAX_VALUE does not fit the cast.
		dto.setAssociatedDocumentsCount((int) count);
		return dto;
	}

	private AssociatedDocumentsDto associatedDocuments(DocumentClassAssociation association, DocumentClass otherClass, Long documentId,
			Long documentClassId, String userName) {
		// Only the result's total is used. The document's class and id, the other class and the
		// association pick the documents, and the user name is passed along so the count follows
		// what that user may read.
		long count = documentClassAssociationService.getAssociatedDocumentsFromClass(documentClassId, documentId, otherClass.getId(),
				association.getId(), 0, 1, null, null, userName).getTotal();
		return new AssociatedDocumentsDto(association.getId(), otherClass.getId(), className(otherClass), count);
	}

	private DocumentClass existingClass(Long documentClassId) {
		// A null id is refused without calling the service, and so is an id the service does not
		// find; the message carries the id, null included.
		DocumentClass documentClass = documentClassId != null ? documentClassService.get(documentClassId) : null;
		if (documentClass == null) {
			throw new IllegalArgumentException("No document class " + documentClassId);
		}
		return documentClass;
	}

	private String className(DocumentClass documentClass) {
		return documentClassService.getDocumentClassTranslation(documentClass.getId(), TranslatedFieldType.NAME);
	}
}
