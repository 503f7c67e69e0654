package com.talrarex.util.FullTextSearch;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The full text (Lucene) indexes of the document classes.
 */
public class IndexFiles {

	private static final Logger log = LoggerFactory.getLogger(IndexFiles.class);

	/**
	 * Removes the write locks a stopped server left in the indexes of the document classes.
	 */
	public static void deleteAllLockFile() throws Exception {
		for (DocClassTable docClass : new DBManagement().GetAllDocClasses()) {
			if (StringUtils.isNotBlank(docClass.getDocClassIndexPath())) {
				Path lock = Paths.get(docClass.getDocClassIndexPath(), IndexWriter.WRITE_LOCK_NAME);
				if (Files.deleteIfExists(lock)) {
					log.info("Deleted index lock [{}]", lock);
				}
			}
		}
	}

	/**
	 * Merges the index of a document class into one segment.
	 */
	public static void optimize(String indexPath) throws IOException {
		try (FSDirectory directory = FSDirectory.open(Paths.get(indexPath));
				IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(new StandardAnalyzer()))) {
			writer.forceMerge(1);
		}
	}
}
