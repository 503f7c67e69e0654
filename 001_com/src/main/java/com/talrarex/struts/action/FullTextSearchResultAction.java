/*
 * Runs a full-text search over the index directories of the document classes ticked in the form
 * and builds the result rows shown to the user. The form is kept in the session, so a later
 * request with an empty form reuses it and renders only the result body. SearchFiles is queried
 * twice, over document content and over index fields. Each hit is loaded through a per-user access
 * condition, and a content hit takes precedence over an index hit for the same document. An empty
 * phrase or no searchable class hands control to ShowArchiveViewsAction with an error message.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.FullTextSearchForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.talrarex.util.FullTextSearch.Document;
import com.talrarex.util.FullTextSearch.Results;
import com.talrarex.util.FullTextSearch.SearchFiles;
import com.talrarex.util.FullTextSearch.meta.SearchMeta;
import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.context.i18n.LocaleContextHolder;

public class FullTextSearchResultAction extends Action {

	private static final Logger log = Logger.getLogger(FullTextSearchResultAction.class);
	/**
	 * Set to true by setSource for "fts" and reset to null after a body-only response; it is held
	 * on the action instance, not on the request.
	 */
	private Boolean fullTextSearchSource;
	private DBManagement dbManagement = new DBManagement();
	private DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		log.info("******************************FullTextSearchResultAction start********************");
		HttpSession session = request.getSession(false);
		// The username is read only when a session exists, since getSession(false) returns null
		// rather than creating one.
		String username = session != null ? (String) session.getAttribute("username") : null;

		if (session == null || StringUtils.isEmpty(username)) {
			log.info("******************************FullTextSearchResultAction end: no user logged on********************");
			return mapping.findForward("disconnect");
		}

		List<String> dirs = new ArrayList<String>();
		Set<Document> contentSearchResults = new HashSet<Document>();
		Set<Document> indexSearchResults = new HashSet<Document>();
		FullTextSearchForm searchForm = (FullTextSearchForm) form;

		// bodyOnly starts from the source flag and is forced on when the form arrives empty.
		boolean bodyOnly = Boolean.TRUE.equals(this.fullTextSearchSource);
		// A form with neither classes nor phrase is treated as a repeat request, so the last
		// submitted form is restored from the session; otherwise the current form is saved there
		// for that use.
		if (isSearchFormEmpty(searchForm)) {
			searchForm = (FullTextSearchForm) session.getAttribute("fullTextSearchForm");
			bodyOnly = true;
		} else {
			session.setAttribute("fullTextSearchForm", searchForm);
		}
		String phrase = getPhrase(searchForm);
		// The phrase as typed is kept for display, while the quote-escaped form goes to the
		// search.
		String source_phrase = new String(phrase);
		if (StringUtils.isEmpty(phrase)) {			
			log.info("******************************FullTextSearchResultAction end: nothing to search********************");
			request.getSession().setAttribute("message", true);

			ShowArchiveViewsAction archiveViewsAction = createEmptyPhraseAction();
			return archiveViewsAction.execute(mapping, form, request, response);
		}
		phrase = fixQuotes(phrase);
		// The class array is read in pairs: an entry of "on" or "true" marks the entry just before
		// it as the class id, e.g. ["12","on","15"] selects class 12 only.
		String[] wybrane_klasy = searchForm.getWybrane_klasy();
		int definedPageSize = UsersManagement.getUserDefinedPageSize(username);

		request.setAttribute("iPageSize", definedPageSize);
		SearchMeta meta = new SearchMeta();
		meta.setPhrase(phrase);
		meta.setShowContent(hasShowFilesContent(searchForm));

		if (wybrane_klasy != null) {
			try {
				for (int i = 0; i < wybrane_klasy.length; i++) {
					if (wybrane_klasy[i].equals("on") || wybrane_klasy[i].equals("true")) {
						DocClassTable tmp_klasa = dbManagement.getDocClass(wybrane_klasy[i - 1]);
						File docIndexPath = new File(tmp_klasa.getDocClassIndexPath());
						// Only index directories that exist and hold at least one file are
						// searched, so classes without an index drop out.
						if (docIndexPath.exists() && docIndexPath.listFiles().length > 0) {
							dirs.add(tmp_klasa.getDocClassIndexPath());
						}
					}
				}
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}

		// With no usable directory the search is skipped and the empty-class message path is
		// taken.
		if (dirs.size() > 0) {
			try {
				
				// Hits go into HashSets, so repeated hits within each search collapse according to
				// Document equality.
				contentSearchResults.addAll(SearchFiles.Search(dirs, "content", meta));
				indexSearchResults.addAll(SearchFiles.Search(dirs, "index", meta));
				
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				// A search failure is logged and rethrown unchecked, ending the request.
				throw new RuntimeException(ex);
			}
			List<Results> results = new ArrayList<Results>();
			Results foundDocument;

			// These caches live for this one request and are shared by every
			// prepareFullTextSearchResults call below, so repeated hits in one class cost a single
			// lookup.
			Map<Long, String> conditionQueryCache = new HashMap<>();
			Map<String, Boolean> modifyRightCache = new HashMap<>();
			Map<String, Boolean> deleteRightCache = new HashMap<>();
			
			I18NCustom i18NCustom = new I18NCustom(LocaleContextHolder.getLocale()); 
			
			if (contentSearchResults != null && !contentSearchResults.isEmpty()) {
				for (Document document : contentSearchResults) {
					foundDocument = prepareFullTextSearchResults(document, true, username, 
							conditionQueryCache, modifyRightCache, deleteRightCache, i18NCustom);
					if (foundDocument != null)
						results.add(foundDocument);
				}
			}

			if (indexSearchResults != null && !indexSearchResults.isEmpty()) {
				for (Document document : indexSearchResults) {
					// An index hit already found by the content search is skipped, so each
					// document appears once, with its content extract.
					if (!contentSearchResults.contains(document)) {
						foundDocument = prepareFullTextSearchResults(document, false, username, 
								conditionQueryCache, modifyRightCache, deleteRightCache, i18NCustom);
						if (foundDocument != null)
							results.add(foundDocument);
					}
				}
			}

			request.setAttribute("trafienia", results.size());
			request.setAttribute("fraza", source_phrase);
			request.setAttribute("wyniki_szukania", results);
			request.setAttribute("showContent", meta.isShowContent());
			log.info("******************************FullTextSearchResultAction end********************");
			// Clearing the flag here makes the next full request render the whole page unless
			// setSource is called again.
			if (bodyOnly) {
				this.fullTextSearchSource = null;
				return mapping.findForward("showSearchResultBody");
			}

			return mapping.findForward("showSearchResult");
		} else {
			log.info("******************************FullTextSearchResultAction end: empty document class********************");
			request.getSession().setAttribute("message", true);

			ShowArchiveViewsAction showArchiveViewsAction = createEmptyDocumentClassAction();
			return showArchiveViewsAction.execute(mapping, form, request, response);
		}

	}

	/**
	 * Turns one search hit into a result row, or returns null when the document cannot be loaded
	 * under the user's access condition, and the caller then drops it. The score is scaled by 100,
	 * so 0.42 becomes 42. For content hits the extract is the matched content; for index hits it
	 * joins the non-blank index values, each prefixed by its translated index name, e.g. "Number :
	 * 7, Author : Smith".
	 */
	private Results prepareFullTextSearchResults(Document document, boolean isContentSearch, 
			String username, Map<Long, String> conditionQueryCache, Map<String, Boolean> modifyRightCache, Map<String, Boolean> deleteRightCache, I18NCustom i18NCustom) {
		
		Results result = null;
		String tmp;
		
		DocClassTable documentClassEntity = dbManagement.getDocClass(document.getTypeId());

		String conditionQuery = getConditionQuery(username, conditionQueryCache, documentClassEntity.getId());
		DocumentData documentData = dbManagement.GetDocument(document.getTypeId(), document.getDocumentId(), conditionQuery);

		if (documentData != null) {
			result = new Results();
			result.setClass_name(documentClassService.getDocumentClassTranslation(documentClassEntity.getId(), TranslatedFieldType.NAME));
			result.setScore(document.getScore() * 100);
			
			Boolean hasModifyRight = getModifyRight(username, modifyRightCache, document);
			Boolean hasDeleteRight = getDeleteRight(username, deleteRightCache, document);
			
			result.setTool_tip_link(createToolTip(documentData));
			 
			result.setAction_link(createFullLink(username, document,
					documentData, hasModifyRight, hasDeleteRight));
			result.setHidden_document_link(createHiddenDocumentLink(documentData));
			if (isContentSearch) {
				tmp = document.getContent();
			} else {
				tmp = documentData
						.getAlIndecies()
						.stream()
						.filter(documentIndexes -> StringUtils.isNoneBlank(documentIndexes.getValue()))
						.map(documentIndexes -> documentClassService.getDocumentClassIndexTranslation(
						documentIndexes.getId(), TranslatedFieldType.NAME) + " : " + documentIndexes.getValue())
						.collect(Collectors.joining(", "));
			}

			// The text is re-encoded through UTF-8; if that throws, the raw text is kept as the
			// extract.
			try {
				result.setExtract(new String(tmp.getBytes("UTF-8"), "UTF-8"));
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				result.setExtract(tmp);
			}
		}
		return result;
	}

	/**
	 * Checks the modify right once per document type id and reuses the cached answer for later
	 * hits of the same class.
	 */
	private Boolean getModifyRight(String username, Map<String, Boolean> modifyRightCache, Document document) {
		
		Boolean hasModifyRight = false;
		String documentType = document.getTypeId(); 
		
		if (!modifyRightCache.containsKey(documentType)) {
			hasModifyRight = hasModifyRight(document, username);
			modifyRightCache.put(documentType, hasModifyRight);
		} else {
			hasModifyRight = modifyRightCache.get(documentType);
		}
	
		return hasModifyRight;
	}

	/**
	 * Same per-type caching as for the modify right, applied to the delete right.
	 */
	private Boolean getDeleteRight(String username, Map<String, Boolean> deleteRightCache, Document document) {
		
		Boolean hasDeleteRight = false;
		String documentType = document.getTypeId();
		
		if (!deleteRightCache.containsKey(documentType)) {
			
			hasDeleteRight = hasDeleteRight(document, username);
			deleteRightCache.put(documentType, hasDeleteRight);
			
		} else {
			hasDeleteRight = deleteRightCache.get(documentType);
		}
		
		return hasDeleteRight;
	}
	
	/**
	 * Builds the access condition once per class entity id; this cache is keyed by the entity's
	 * Long id, while the right caches use the hit's type id string.
	 */
	private String getConditionQuery(String username, Map<Long, String> conditionQueryCache, Long docClassEntityId) {
		String conditionQuery = "";
		if (!conditionQueryCache.containsKey(docClassEntityId)) {
			conditionQuery = Authorization.GetDocClassConditionProtection(
					" ", username, String.valueOf(docClassEntityId));

			conditionQueryCache.put(docClassEntityId, conditionQuery);
		} else {
			conditionQuery = conditionQueryCache.get(docClassEntityId);
		}
		return conditionQuery;
	}
	
	/**
	 * Only "fts", ignoring case, sets the flag; any other value leaves it unchanged, and a null
	 * source throws.
	 */
	public void setSource(String source) {
		if (source.compareToIgnoreCase("fts") == 0)
			this.fullTextSearchSource = true;
	}

	private String createHiddenDocumentLink(DocumentData documentData) {
		return "fileName=" + Tools.encodeStringBase64(String.valueOf(documentData.getLFileId()));
	}

	/**
	 * Always begins with the view link and appends modify and delete links, separated by " | ",
	 * only for rights the user holds.
	 */
	private String createFullLink(String username, Document document, DocumentData documentData,
			boolean hasModifyRight, boolean hasDeleteRight) {
		String link = createLink(documentData);

		if (hasModifyRight) {
			link = addModifyLink(document, documentData, link);
		}
		if (hasDeleteRight) {
			link = addDeleteLink(document, documentData, link);
		}
		return link;
	}

	/**
	 * The delete link calls DeleteDocument.do with source=fts through an AJAX update of the
	 * documentsTable element, freezing the screen around the call.
	 */
	private String addDeleteLink(Document document, DocumentData documentData, 
			String link) {
		return link
				+ " | <a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({"
				+ "href: \"DeleteDocument.do?documentId="
				+ documentData.getLDocumentId() 
				+ "&docClassId=" + document.getTypeId() 
				+ "&source=fts&fileId=" + documentData.getLFileId() 
				+ "\","
				+ "\tid: \"documentsTable\", "
				+ "postFunction: FreezeScreenAndClose() });"
				+ " return false;'>" + MessageHelper.getMessage("Usun")
				+ "</a>";
	}

	/**
	 * The modify link opens EditDocument.do with source=fts in a modal window titled with the
	 * translated change-document text.
	 */
	private String addModifyLink(Document document, DocumentData documentData, String link) {
		return link
				+ " | <a href=\"javascript://nop/\" "
				+ "onclick='PW.ui.ModalWindow.show( \""+MessageHelper.getMessage("Zmiana_dokumentu")+"\",\"EditDocument.do?documentId="
				+ documentData.getLDocumentId() +"&docClassId=" + document.getTypeId() +"&source=fts\"); "
				+ "return false;'>"+ MessageHelper.getMessage("Zmien")+"</a>";
	}

	/**
	 * Builds the delete right path for this document's class; a CheckRight result of 0 is taken as
	 * granted.
	 */
	private boolean hasDeleteRight(Document document, String username) {
		String rightType = RightTreeBuilder.builder()
				.system()
				.archive()
				.docClasses()
				.custom(document.getTypeId())
				.delete()
				.build();

		return Authorization.CheckRight(rightType, username, false) == 0;
	}

	private boolean hasModifyRight(Document document, String username) {
		String rightType = RightTreeBuilder.builder()
				.system()
				.archive()
				.docClasses()
				.custom(document.getTypeId())
				.modify()
				.build();

		return Authorization.CheckRight(rightType, username, false) == 0;
	}

	/**
	 * The file id is Base64-encoded the same way as in the hidden link and the information URL.
	 */
	private String createLink(DocumentData documentData) {
		return "<a href=javascript:Viewer('ShowFile.do?fileName="
						+ Tools.encodeStringBase64(String.valueOf(documentData.getLFileId()))
						+ "')> " + MessageHelper.getMessage("Pokaz")
						+ "</A>";
	}


	/**
	 * Produces an info icon whose click opens a popup at the mouse position that loads the
	 * document information page.
	 */
	private String createToolTip(DocumentData documentData) {
		String url = createUrl(documentData);
		String script = createScript(url);
		String link = "<a href=\"javascript:void(0)\" onclick=\"" + script + "\">"
				+ "<div class=\"dvnt-icon-info-circle dvnt-blue-icon info-link\"></div></a>";

		return link;
	}
	
	private String createScript(String url) {
		String script = "showPopup('" + url + "', '" + MessageHelper.getMessage("Informacje_o_dokumencie")
				+ "', event.pageX, event.pageY, {width: 330}); return false;";
		return script;
	}

	private String createUrl(DocumentData documentData) {
		String url = "ShowDocumentInformation.do?fileId="
				+ Tools.encodeStringBase64(String.valueOf(documentData.getLFileId()))
				+ "&docClassId=" + documentData.getLDocClassId();
		return url;
	}

	/**
	 * True only when both the class selection and the phrase are null, which marks a request that
	 * carried no form fields.
	 */
	private boolean isSearchFormEmpty(FullTextSearchForm searchForm) {
		return searchForm.getWybrane_klasy() == null && searchForm.getFraza() == null;
	}

	private ShowArchiveViewsAction createEmptyDocumentClassAction() {
		ShowArchiveViewsAction showArchiveViewsAction = new ShowArchiveViewsAction();
		showArchiveViewsAction.m_bDefaultTab = true;
		showArchiveViewsAction.m_sDefaultTab = "search";
		showArchiveViewsAction.m_sMessage = MessageHelper.getMessage("Nie_wybrano_zadnej_klasy_dokumentow_lub_w_wybranych_klasach_nie_ma_indeksow");
		showArchiveViewsAction.m_sMessageType = "error";
		return showArchiveViewsAction;
	}

	/**
	 * Checkbox-style values "true" or "on" enable showing file content; null or any other value
	 * gives false.
	 */
	private Boolean hasShowFilesContent(FullTextSearchForm searchForm) {
		if(searchForm.getShowContent() != null){
			return searchForm.getShowContent().equals("true") || searchForm.getShowContent().equals("on");
		}
		return false;
	}

	private ShowArchiveViewsAction createEmptyPhraseAction() {
		ShowArchiveViewsAction archiveViewsAction = new ShowArchiveViewsAction();
		archiveViewsAction.m_bDefaultTab = true;
		archiveViewsAction.m_sDefaultTab = "search";
		archiveViewsAction.m_sMessage = MessageHelper.getMessage("Nie_wprowadzono_szukanej_frazy") 
				+ " " + MessageHelper.getMessage("Prosze_wprowadzic_zapytanie");
		archiveViewsAction.m_sMessageType = "error";

		return archiveViewsAction;
	}

	/**
	 * A null phrase makes trim throw; the exception is logged and an empty phrase is returned,
	 * which leads to the empty-phrase message.
	 */
	private String getPhrase(FullTextSearchForm searchForm) {
		String phrase;
		try {
			phrase = searchForm.getFraza().trim();
		} catch (Exception ex) {
			phrase = "";
			log.error(ex.getMessage(), ex);
		}

		return phrase;
	}
	
	/**
	 * Only a single double quote is escaped, e.g. say "abc becomes say \"abc. A lone quote already
	 * preceded by a backslash, or any other count of quotes, is returned unchanged.
	 */
	private String fixQuotes(String phrase) {
		int countQ = StringUtils.countMatches(phrase, "\"");
		if (countQ == 1) {
			// The position check keeps charAt from reading before a quote at index 0.
			if (phrase.indexOf("\"") != 0 && phrase.charAt(phrase.indexOf("\"")-1) == '\\') {
				return phrase; 
			}
			phrase = phrase.replace("\"", "\\\"");
			return phrase;
		}
		return phrase;
	}

}
