/*
 * Builds a flat document view, holding ids and a list of IndexInfo, from three sources: archive
 * search data with document class index definitions, a WfDocument whose indexes are already
 * IndexInfo, or link search data with link index definitions. For the two definition-driven
 * sources, each raw index is matched by id to a definition that supplies its name, IndexType and
 * combo values. The raw value is parsed by that type, and dates are turned into strings. None of
 * the three factories sets associatedDocumentsCount, so it stays null unless set later.
 */
package com.valdador.pwfl.web.dto.archive;

import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.util.DocumentData;
import com.talrarex.util.IndexData;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.WfDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

@Getter
@Setter
public class DocumentDto {

	private Long documentId;
    private Long fileId;
    private Long documentClassId;
    /**
     * Starts as an empty list, so the getter returns an empty list rather than null even when no
     * factory filled it.
     */
    private List<IndexInfo> indexes = new ArrayList<>();
    private Integer associatedDocumentsCount;
    
    public static DocumentDto fromDocumentClass(ExtendedDocumentData doc, Set<DocumentClassIndex> indexDefinitions) {
    	DocumentDto dto = new DocumentDto();
    	
    	dto.setDocumentId(doc.getLDocumentId());
    	dto.setFileId(doc.getLFileId());
    	dto.setDocumentClassId(doc.getLDocClassId());
    	dto.setIndexes(buildIndexes(doc.getAlIndecies(), indexDefinitions));
    	
    	return dto;
    }
    
    /**
     * Output keeps the order of the raw index list. Each lookup scans all definitions, so the cost
     * grows with raw count times definition count.
     */
    private static List<IndexInfo> buildIndexes(List<IndexData> indexes, Set<DocumentClassIndex> indexesDefinition) {
    	List<IndexInfo> idxs = new ArrayList<IndexInfo>();
    	
    	for (IndexData index : indexes) {
    		DocumentClassIndex definition = getDocClassIndexDefinition(index.getId(), indexesDefinition);
    		// A raw index whose id has no definition in the class is left out of the result, so
    		// the output can be shorter than the input.
    		if (definition == null) {
    			continue;
    		}
    		IndexType type = definition.getType();
    		List<String> comboValues = null;
    		if(definition.getValues() != null) {
    			// Newline-separated combo options become a list, for example "A\nB\nC" gives [A,
    			// B, C]. String.split drops trailing empty entries, so "A\nB\n" gives [A, B].
    			// Stream.toList returns an unmodifiable list.
    			comboValues = Arrays.stream(definition.getValues().split("\n")).toList();
    		}
    		IndexInfo idx = new IndexInfo(
    				index.getId(), 
    				definition.getName(), 
    				resolveValue(type.parse(index.getValue()), type), 
    				type, 
    				comboValues);
    		idxs.add(idx);
    	}
    	
    	return idxs;
    }

    public static DocumentDto fromDocument(WfDocument document) {
    	
    	DocumentDto dto = new DocumentDto();
		dto.setDocumentId(document.getId());
		dto.setFileId(document.getFile().getId());
		dto.setDocumentClassId(document.getDocumentClassId());
    	// Index entries are used as the document holds them, with no definition lookup or date
    	// formatting here.
    	dto.setIndexes(document.getIndexes());
    	
    	return dto;
    }
    
    /**
     * Returns the first definition whose id equals indexId in set iteration order, or null when
     * none matches.
     */
    private static DocumentClassIndex getDocClassIndexDefinition(Long indexId, Set<DocumentClassIndex> indexesDefinition) {
    	for (DocumentClassIndex index : indexesDefinition) {
    		if(index.getId().equals(indexId)) {
    			return index;
    		}
    	}
    	return null;
    }
    
    public static DocumentDto fromLink(DocumentData doc, List<LinkIndex> indexDefinitions) {
    	DocumentDto dto = new DocumentDto();
    	
    	dto.setDocumentId(doc.getLDocumentId());
    	dto.setFileId(doc.getLFileId());
    	dto.setDocumentClassId(doc.getLDocClassId());
    	dto.setIndexes(buildLinkIndexes(doc.getAlIndecies(), indexDefinitions));
    	
    	return dto;
    }
    
    private static List<IndexInfo> buildLinkIndexes(List<IndexData> indexes, List<LinkIndex> indexDefinitions) {
    	List<IndexInfo> idxs = new ArrayList<IndexInfo>();
    	
    	for (IndexData index : indexes) {
    		Optional<LinkIndex> indexDefinition = getLinkIndexDefinition(index.getId(), indexDefinitions);
    		// As in buildIndexes, an index with no matching link definition is dropped from the
    		// result.
    		if (indexDefinition.isPresent()) {
    			// The link definition stores its type in raw form, so it is mapped to an IndexType
    			// before parsing.
    			IndexType type = IndexType.getType(indexDefinition.get().getType());
    			List<String> comboValues = null;
    			if(indexDefinition.get().getValues() != null) {
    				comboValues = Arrays.stream(indexDefinition.get().getValues().split("\n")).toList();
    			}
    			IndexInfo idx = new IndexInfo(
        				index.getId(), 
        				indexDefinition.get().getName(), 
        				resolveValue(type.parse(index.getValue()), type), 
        				type,
        				comboValues);
        		idxs.add(idx);	
    		} 
    	}
    	
    	return idxs;
    }
    
    private static Optional<LinkIndex> getLinkIndexDefinition(Long indexId, List<LinkIndex> indexDefinitions) {
    	// Returns the first match in list order, or an empty Optional when no link index has this
    	// id.
    	return indexDefinitions.stream().filter(linkIndex -> linkIndex.getId().equals(indexId)).findFirst();
    }

    // Dates and date-times are returned as formatted strings
    private static Object resolveValue(Object value, IndexType type) {
    	// Both the declared type and the runtime class must match, so a LocalDate becomes a
    	// ten-character yyyy-MM-dd string and a LocalDateTime becomes a yyyy-MM-dd HH:mm:ss
    	// string. Every other value, including null, is returned unchanged.
    	if(type == IndexType.DATE && value instanceof LocalDate date) {
			return date.toString("yyyy-MM-dd");
		}
		else if(type == IndexType.DATETIME && value instanceof LocalDateTime dateTime){
			return dateTime.toString("yyyy-MM-dd HH:mm:ss");
		}
    	return value;
    }
    
}
