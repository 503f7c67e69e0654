package com.talrarex.util.FullTextSearch;

import com.talrarex.database.DBManagement;
import com.talrarex.database.files.ExtendedDocumentData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;

/**
 * The content search of a document class in its full text (Lucene) index, the one IndexFiles
 * keeps at the class's index path: each indexed document holds its file's id (FILE_ID, stored) and
 * its text (CONTENTS, stored for the fragments).
 */
public class SearchFiles {

	public static final String FILE_ID = "fileid";
	public static final String CONTENTS = "contents";
	private static final int FRAGMENT_LENGTH = 100;

	/** The best documents a content search found: their files' ids with their scores, best first. */
	public static class TopDocuments {

		public static final TopDocuments EMPTY = new TopDocuments(new LinkedHashMap<>(), List.of());

		private final Map<Long, Float> scores;
		private final List<String> terms;

		TopDocuments(Map<Long, Float> scores, List<String> terms) {
			this.scores = scores;
			this.terms = terms;
		}

		public List<Long> getDocumentsFileIds() {
			return new ArrayList<>(scores.keySet());
		}

		/** Gives each found document its score. */
		public void map(List<ExtendedDocumentData> documents) {
			documents.forEach(document -> document.setIndexScore(scores.getOrDefault(document.getLFileId(), 0f)));
		}
	}

	/** The files of the class whose text holds the phrase's words, at most limit of them. */
	public static TopDocuments searchTop(Long docClassId, String searchPhrase, int limit) throws IOException {
		Path path = indexPath(docClassId);
		List<String> terms = terms(searchPhrase);
		if (path == null || terms.isEmpty()) {
			return TopDocuments.EMPTY;
		}
		BooleanQuery.Builder query = new BooleanQuery.Builder();
		terms.forEach(term -> query.add(new TermQuery(new Term(CONTENTS, term)), BooleanClause.Occur.SHOULD));
		Map<Long, Float> scores = new LinkedHashMap<>();
		try (FSDirectory directory = FSDirectory.open(path); DirectoryReader reader = DirectoryReader.open(directory)) {
			IndexSearcher searcher = new IndexSearcher(reader);
			for (ScoreDoc hit : searcher.search(query.build(), Math.max(limit, 1)).scoreDocs) {
				Document document = searcher.storedFields().document(hit.doc);
				scores.put(Long.valueOf(document.get(FILE_ID)), hit.score);
			}
		}
		return new TopDocuments(scores, terms);
	}

	/** Gives each document the fragment of its indexed text around the first of the searched words. */
	public static void highlightBestFragments(Long docClassId, TopDocuments topDocuments, List<ExtendedDocumentData> documents)
			throws IOException {
		Path path = indexPath(docClassId);
		if (path == null || topDocuments.terms.isEmpty()) {
			return;
		}
		try (FSDirectory directory = FSDirectory.open(path); DirectoryReader reader = DirectoryReader.open(directory)) {
			IndexSearcher searcher = new IndexSearcher(reader);
			for (ExtendedDocumentData document : documents) {
				ScoreDoc[] hits = searcher.search(new TermQuery(new Term(FILE_ID, String.valueOf(document.getLFileId()))), 1).scoreDocs;
				String text = hits.length > 0 ? searcher.storedFields().document(hits[0].doc).get(CONTENTS) : null;
				if (text != null) {
					document.setBestFragments(fragment(text, topDocuments.terms));
				}
			}
		}
	}

	private static String fragment(String text, List<String> terms) {
		String lower = text.toLowerCase(Locale.ROOT);
		int at = terms.stream().mapToInt(lower::indexOf).filter(index -> index >= 0).min().orElse(0);
		int from = Math.max(0, at - FRAGMENT_LENGTH / 2);
		return text.substring(from, Math.min(text.length(), from + FRAGMENT_LENGTH));
	}

	private static Path indexPath(Long docClassId) {
		String indexPath = DBManagement.getDocClass(String.valueOf(docClassId)).getDocClassIndexPath();
		return StringUtils.isNotBlank(indexPath) && Files.isDirectory(Paths.get(indexPath)) ? Paths.get(indexPath) : null;
	}

	/** The phrase's words as the index's analyzer makes them. */
	private static List<String> terms(String searchPhrase) throws IOException {
		List<String> terms = new ArrayList<>();
		try (Analyzer analyzer = new StandardAnalyzer(); TokenStream tokens = analyzer.tokenStream(CONTENTS, StringUtils.defaultString(searchPhrase))) {
			CharTermAttribute term = tokens.addAttribute(CharTermAttribute.class);
			tokens.reset();
			while (tokens.incrementToken()) {
				terms.add(term.toString());
			}
			tokens.end();
		}
		return terms;
	}
}
