package com.valdador.pwfl.archive;

import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.DefaultCacheConfig;

import java.time.Duration;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The files a user's last archive search found: a file found there may be opened by that user
 * while the search is remembered (two hours after it was made).
 */
@Component
public class DocumentSearchCache {

	private final PlusWorkflowCache<String, Set<Long>> foundFiles;

	@Autowired
	public DocumentSearchCache(CacheFactory cacheFactory) {
		foundFiles = cacheFactory.createCache(SystemCacheId.DOCUMENT_SEARCH_CACHE,
				DefaultCacheConfig.<String, Set<Long>>builder().expireAfterWrite(Duration.ofHours(2)).build());
	}

	public void put(String userName, Set<Long> fileIds) {
		foundFiles.put(userName, fileIds);
	}

	public boolean containsFileIdForUser(String userName, Long fileId) {
		Set<Long> fileIds = userName != null ? foundFiles.getIfPresent(userName) : null;
		return fileIds != null && fileIds.contains(fileId);
	}

}
