/*
 * Maps document class indexes between the stored entity and the API DTO in both directions.
 * Reading adds the translated name and description from DocumentClassService and copies each
 * pattern. Writing parses the type name first, then builds the entity with each pattern linked
 * back to it.
 */
package com.valdador.pwfl.web.support;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.IndexPattern;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.web.dto.archive.DocumentClassIndexDto;
import com.valdador.pwfl.web.dto.archive.DocumentClassIndexDto.IndexPatternDto;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DocumentClassIndexMapper {

	@Autowired
	private DocumentClassService documentClassService;

	public DocumentClassIndexDto toDocumentClassIndexDto(DocumentClassIndex index) {
		DocumentClassIndexDto dto = new DocumentClassIndexDto();
		dto.setId(index.getId());
		dto.setName(index.getName());
		dto.setDescription(index.getDescription());
		// Name and description go out twice: as stored on the entity, and translated through
		// DocumentClassService by the index id.
		dto.setTranslatedName(documentClassService.getDocumentClassIndexTranslation(index.getId(), TranslatedFieldType.NAME));
		dto.setTranslatedDescription(documentClassService.getDocumentClassIndexTranslation(index.getId(), TranslatedFieldType.DESCRIPTION));
		dto.setType(index.getType().toString());
		dto.setValues(index.getValues());
		dto.setOrderId(index.getOrderId());
		List<IndexPatternDto> patterns = new ArrayList<>();
		// A null pattern list on the entity gives an empty list in the DTO. The entity's
		// replacement is sent under the name replace.
		if (index.getPatterns() != null) {
			for (IndexPattern pattern : index.getPatterns()) {
				IndexPatternDto patternDto = new IndexPatternDto();
				patternDto.setPattern(pattern.getPattern());
				patternDto.setReplace(pattern.getReplacement());
				patternDto.setIsRegex(pattern.getIsRegex());
				patterns.add(patternDto);
			}
		}
		dto.setIndexPatterns(patterns);
		return dto;
	}

	/** An index of the type the name gives (an unknown one refused), with its patterns. */
	public DocumentClassIndex toEntity(DocumentClassIndexDto dto) {
		IndexType type;
		try {
			// Any RuntimeException from the type lookup is rethrown as IllegalArgumentException
			// with the same message, before any entity is built.
			type = IndexType.getType(dto.getType());
		} catch (RuntimeException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		DocumentClassIndex index = new DocumentClassIndex(dto.getName(), type);
		index.setId(dto.getId());
		index.setDescription(dto.getDescription());
		index.setValues(dto.getValues());
		List<IndexPattern> patterns = new ArrayList<>();
		if (dto.getIndexPatterns() != null) {
			for (IndexPatternDto patternDto : dto.getIndexPatterns()) {
				// Each pattern points back to the new index, and an isRegex left null in the DTO
				// is stored as false. A null pattern list gives the entity an empty one.
				patterns.add(IndexPattern.builder().pattern(patternDto.getPattern()).replacement(patternDto.getReplace())
						.isRegex(Boolean.TRUE.equals(patternDto.getIsRegex())).index(index).build());
			}
		}
		index.setPatterns(patterns);
		return index;
	}
}
