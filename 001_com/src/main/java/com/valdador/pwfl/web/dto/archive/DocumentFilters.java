/*
 * Holds search criteria for archived documents and runs either a listing or a count against
 * exactly one target: a document class or a document set (link). resolve and resolveCount both
 * call validate first and then branch on which id is present. Each branch loads the target, checks
 * the logged-in user's read right, and translates the indexes map into a VariableListForm array.
 * The first entry of that array names the target. The class branch queries through DocumentSearch,
 * and the link branch goes through DBManagement. Results are mapped to DocumentDto. A missing read
 * right yields an empty list or zero instead of an error.
 */
package com.valdador.pwfl.web.dto.archive;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.files.DocumentSearch;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.util.SessionUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@Slf4j
public class DocumentFilters {

	/**
	 * Both services are fetched from ServiceFactory once, when the filter is created.
	 */
	private final DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
	private final FileService fileService = ServiceFactory.getFileService();

	/**
	 * Tried in order by assertDateTimeFormat. DateTimeFormatter.parse must consume the whole text,
	 * so a value with seconds fails the first two patterns and is accepted only by the third.
	 */
	DateTimeFormatter[] formatters = {
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
        DateTimeFormatter.ofPattern("yyyy-MM-dd"),
		DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    };

	@Getter
	@Setter
    private Long documentClassId;

	@Getter
	@Setter
	private Long documentSetId;

	@Getter
	@Setter
	private Map<Long, Object> indexes = Maps.newHashMap();

	@Getter
    private int start = 0;

	@Getter
    private int limit = 100000;

	@Getter
    private String fromDate;

	@Getter
    private String endDate;
	
	public void validate() {
		// Assert.isTrue throws IllegalArgumentException. Both ids null fails the first check, both
		// set fails the second, so exactly one target is allowed.
		Assert.isTrue(documentClassId != null || documentSetId != null, "Document class or document set must be filled.");
		Assert.isTrue(documentClassId == null || documentSetId == null, "Cannot be set both document class and document set.");

		if(fromDate != null) {
			assertDateTimeFormat(fromDate);
		}
		if(endDate != null) {
			assertDateTimeFormat(endDate);
		}
	}

	private void assertDateTimeFormat(String dateTime) {
		for (DateTimeFormatter formatter : formatters) {
            try {
                // A DateTimeParseException means this pattern does not match, so the loop moves on
                // to the next pattern.
                formatter.parse(dateTime);
                return;
            } catch (Exception ignored) {
            }
        }
        // Reached only when none of the three patterns parses the text. The localized message is
        // followed by the accepted patterns.
        throw new IllegalArgumentException(MessageHelper.getMessage("Nieprawidlowy_format_daty")+" - yyyy-MM-dd/yyyy-MM-dd HH:mm/yyyy-MM-dd HH:mm:ss");
	}
	
	public List<DocumentDto> resolve() throws SQLException {
		// Validation comes first, so the branch below can rely on exactly one id being set.
		validate();
		if(documentClassId != null) {
			return searchInDocumentClass();
		} else {
			return searchInLink();
		}		
	}

	public Long resolveCount() throws SQLException {
		validate();
		if(documentClassId != null) {
			return countInDocumentClass();
		} else {
			return countInLink();
		}
	}

	private List<DocumentDto> searchInDocumentClass() throws SQLException {
		DocumentClass documentClass = documentClassService.get(documentClassId, "indexes");
		// Assert.notNull throws IllegalArgumentException for an unknown class before any rights
		// check runs.
		Assert.notNull(documentClass, "Document class with id [" + documentClassId + "] doesn't exists.");

		String userName = SessionUtils.getLoggedUserName();
		int rights = Authorization.checkRight(RightTreeBuilder.builder().system().archive().docClasses().custom(documentClassId).read().build(), userName, false, false);
		// A result of -1 means no read right. The caller gets an empty list, and the refusal is
		// only logged.
		if (rights == -1) {
			log.info("User [" + userName + "] has no read rights to document class: " + documentClassId);
			return new ArrayList<>();
		}

		DocumentSearch documentSearch = new DocumentSearch(userName, rights);
		// The rights value returned by checkRight is handed to DocumentSearch along with the user
		// name.
		documentSearch.addIndexes(prepareIndexes(documentClass));
		documentSearch.addOnlyNewestRestriction();
		documentSearch.addLimitOffset(limit, start);

		// Apart from this flag and its counterpart in countInDocumentClass, the listing and the
		// count build the same search.
		documentSearch.setQueryingDocumentsCount(false);
		documentSearch.addDates(fromDate, endDate, true);
		
		List<DocumentDto> documents = Lists.newArrayList();		
		for (ExtendedDocumentData documentData : documentSearch.list()) {
			// Each row is mapped with the class's own index definitions, so index names and types
			// come from the class.
			documents.add(DocumentDto.fromDocumentClass(documentData, documentClass.getIndexes()));
		}
		
		return documents;
	}

	private Long countInDocumentClass() throws SQLException {
		DocumentClass documentClass = documentClassService.get(documentClassId, "indexes");
		Assert.notNull(documentClass, "Document class with id [" + documentClassId + "] doesn't exists.");

		String userName = SessionUtils.getLoggedUserName();
		int rights = Authorization.checkRight(RightTreeBuilder.builder().system().archive().docClasses().custom(documentClassId).read().build(), userName, false, false);
		if (rights == -1) {
			log.info("User [" + userName + "] has no read rights to document class: " + documentClassId);
			// Mirrors the empty list in searchInDocumentClass: a user without read rights gets a
			// count of zero.
			return 0L;
		}

		DocumentSearch documentSearch = new DocumentSearch(userName, rights);
		documentSearch.addIndexes(prepareIndexes(documentClass));
		documentSearch.addOnlyNewestRestriction();
		documentSearch.addLimitOffset(limit, start);

		documentSearch.setQueryingDocuments(false);
		documentSearch.addDates(fromDate, endDate, true);

		return (long) documentSearch.count();
	}

	/**
	 * The first entry carries the class id under "DocClassId". One entry per class index follows,
	 * in getIndexes iteration order and all marked shown, including indexes with no filter value,
	 * which get an entry without a value.
	 */
	private VariableListForm[] prepareIndexes(DocumentClass documentClass) {
		Long documentClassId = documentClass.getId();
		VariableListForm first = new VariableListForm();
		first.setVarName("DocClassId");
		first.setVarValue(documentClassId.toString());

		List<VariableListForm> indices = new ArrayList<VariableListForm>();
		indices.add(first);

		VariableListForm idxEntry;

		// Lookups below use the class's index ids, so filter entries whose ids are not indexes of
		// this class have no effect.
		Map<Long, Object> convertedIndexes = fileService.convertIndexTypes(indexes, documentClassId);
		for (DocumentClassIndex index : documentClass.getIndexes()) {
			idxEntry = new VariableListForm();
			idxEntry.setVarID(index.getId().toString());
			idxEntry.setVarName(index.getName());
			idxEntry.setVarShow("on");
			idxEntry.setVarType(index.getType().toString());
			
			Object idxValue = convertedIndexes.get(index.getId());

			if (idxValue != null) {
				// A map with "from"/"to" keys means a range search
				if (idxValue instanceof LinkedHashMap<?,?>) {	
					// A missing "from" or "to" key passes through formatIndex as a null bound.
					Object value = ((LinkedHashMap<?, ?>) idxValue).get("from");
					Object value2 = ((LinkedHashMap<?, ?>) idxValue).get("to");
					idxEntry.setVarValue(formatIndex(value));
					idxEntry.setVarValue2(formatIndex(value2));
					idxEntry.setSearchMode("range");						
				} else {			
					String varValue = formatIndex(idxValue);							
					idxEntry.setVarValue(varValue);	
				}	
			}
			indices.add(idxEntry);
		}

		return indices.toArray(new VariableListForm[indices.size()]);
	}

	/**
	 * Returns null for null. A java.util.Date that is not a Timestamp is formatted as yyyy-MM-dd,
	 * dropping any time part. Every other value, Timestamp included, uses toString.
	 */
	private String formatIndex(Object idxValue) {
		if(idxValue == null) {
			return null;
		}

		String varValue = idxValue.toString();
		if (idxValue instanceof Date && !(idxValue instanceof Timestamp)) {
			varValue = new SimpleDateFormat("yyyy-MM-dd").format(idxValue);
		}
		return varValue;
	}

	private List<DocumentDto> searchInLink() throws SQLException {
		// The link must exist before rights are checked, as in the document class branch.
		Link link = SpringContext.getBean(LinkService.class).getLink(documentSetId);
		Assert.notNull(link, "Document set with id [" + documentSetId + "] doesn't exists.");

		String userName = SessionUtils.getLoggedUserName();
		String rightLevel = RightTreeBuilder.builder().system().archive().links().custom(documentSetId).read().build();
		int rights = Authorization.checkRight(rightLevel, userName, false, false);

		if (rights == -1) {
			log.info("User [" + userName + "] has no read rights to document set: " + documentSetId);
			return new ArrayList<>();
		}

		DBManagement dbm = new DBManagement();

		List<LinkIndex> linkIndices = SpringContext.getBean(LinkService.class).getLinkIndicesForLink(documentSetId);
		// The user name, date bounds, limit and start are passed in this positional order; the
		// remaining arguments are fixed.
		List<DocumentData> docs = dbm.SearchLink(prepareLinkIndexes(linkIndices), userName, fromDate, endDate, limit, start, 0, 0, null, false);

		List<DocumentDto> documents = Lists.newArrayList();		
		for (DocumentData doc : docs) {
			// Rows are mapped with the same link indices used for the filter.
			documents.add(DocumentDto.fromLink(doc, linkIndices));
		}
		
		return documents;
	}

	private Long countInLink() throws SQLException {
		Link link = SpringContext.getBean(LinkService.class).getLink(documentSetId);
		Assert.notNull(link, "Document set with id [" + documentSetId + "] doesn't exists.");

		String userName = SessionUtils.getLoggedUserName();
		String rightLevel = RightTreeBuilder.builder().system().archive().links().custom(documentSetId).read().build();
		int rights = Authorization.checkRight(rightLevel, userName, false, false);

		if (rights == -1) {
			log.info("User [" + userName + "] has no read rights to document set: " + documentSetId);
			return 0L;
		}

		DBManagement dbm = new DBManagement();

		List<LinkIndex> linkIndices = SpringContext.getBean(LinkService.class).getLinkIndicesForLink(documentSetId);
		// A page size of 1 at offset 0 is requested instead of limit and start, and the total
		// reported by the CountedResult is returned.
		CountedResult<DocumentData> documentDataCountedResult = dbm.searchLinkCounted(prepareLinkIndexes(linkIndices), userName, fromDate, endDate, 1, 0, 0, 0, null, false, true);

		return documentDataCountedResult.getTotal();
	}

	/**
	 * Unlike prepareIndexes, the first entry is "linkId" with documentSetId. varName holds the
	 * index id rather than a name, varType is the link index's raw type, and filter values are
	 * read straight from the map with no type conversion.
	 */
	private VariableListForm[] prepareLinkIndexes(List<LinkIndex> indexDefinitions) {
		VariableListForm first = new VariableListForm();
		first.setVarName("linkId");
		first.setVarValue(documentSetId.toString());

		List<VariableListForm> idx = new ArrayList<VariableListForm>();
		idx.add(first);
		
		for (LinkIndex index : indexDefinitions) {
			VariableListForm idxEntry = new VariableListForm();
			idxEntry.setVarID(index.getId().toString());
			idxEntry.setVarName(index.getId().toString());
			idxEntry.setVarShow("on");
			idxEntry.setVarType(index.getType());
			
			Object idxValue = indexes.get(index.getId());
			if (idxValue != null) {
				if (idxValue instanceof LinkedHashMap<?,?>) {
					Object value = ((LinkedHashMap<?, ?>) idxValue).get("from");
					Object value2 = ((LinkedHashMap<?, ?>) idxValue).get("to");
					idxEntry.setVarValue(formatIndex(value));
					idxEntry.setVarValue2(formatIndex(value2));
					idxEntry.setSearchMode("range");						
				} else {				
					idxEntry.setVarValue(formatIndex(idxValue));
				}	
			}
			
			idx.add(idxEntry);
		}

		return idx.toArray(new VariableListForm[idx.size()]);
	}

	public void setStart(int start) {
		// Negative offsets are clamped, so -5 becomes 0.
		this.start = Math.max(start, 0);
	}

	public void setLimit(int limit) {
		// Keeps limit between 1 and 100000, so 0 becomes 1 and 250000 becomes 100000.
		this.limit = Math.min(Math.max(1, limit), 100000);
	}
}
