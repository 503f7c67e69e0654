/*
 * Keeps two in-memory caches that map user names to object ids and back, loading misses through
 * UserFinder. Each entry is refreshed 30 seconds after it is written and expires after an hour. A
 * lookup by id also fills the name-to-id cache, so a later lookup by that name skips the database.
 * The two directions treat a missing user differently: by name it yields 0, by id it raises
 * UserNotFoundException.
 */
package com.valdador.pwfl.administration.user;

import com.google.common.util.concurrent.UncheckedExecutionException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;

import java.time.Duration;
import java.util.Objects;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class UserIdCache {

    @Autowired
    private UserFinder userFinder;
    @Autowired
    private CacheFactory cacheFactory;
    /**
     * Both caches are built in init, so these fields are null until the post-construct step has
     * run.
     */
    private PlusWorkflowCache<String, Long> usernameToIdCache;
    private PlusWorkflowCache<Long, String> idToUsernameCache;

    @PostConstruct
    private void init() {
        usernameToIdCache = cacheFactory.createInMemoryCache(
                SystemCacheId.USERNAME_TO_ID_CACHE,
                InMemoryCacheConfig.<String, Long>builder()
                                   .refreshAfterWrite(Duration.ofSeconds(30))
                                   .expireAfterWrite(Duration.ofHours(1))
                                   .loadFunction(username -> {
                                       User user = userFinder.findByUserName(username);
                                       if (Objects.isNull(user)) {
                                           log.error("User not found in database: " + username);
                                           // An unknown name is cached as 0L instead of failing,
                                           // so callers must read 0 as not found; the lookup is
                                           // retried only when the entry is refreshed or expires.
                                           return 0L;
                                       }
                                       return user.getObjectId();
                                   })
                                   .build()
        );
        idToUsernameCache = cacheFactory.createInMemoryCache(
                SystemCacheId.ID_TO_USERNAME_CACHE,
                InMemoryCacheConfig.<Long, String>builder()
                                   .refreshAfterWrite(Duration.ofSeconds(30))
                                   .expireAfterWrite(Duration.ofHours(1))
                                   .loadFunction(id -> {
                                       var user = userFinder.get(id);
                                       if (user != null) {
                                           // Fills the opposite direction too; this depends on
                                           // usernameToIdCache having been created earlier in
                                           // init.
                                           usernameToIdCache.put(user.getUserName(), id);
                                           return user.getUserName();
                                       }
                                       throw new UserNotFoundException(String.format("User not found in database by id [%s]", id));
                                   })
                                   .build()
        );
    }

    public Long getUserIdByUsername(String username) {
        // An unknown user name yields 0L here rather than an exception.
        return usernameToIdCache.getUnchecked(username);
    }

    public String getUsernameById(Long id) {
        try {
            return idToUsernameCache.getUnchecked(id);
        } catch (UncheckedExecutionException e) {
            if (e.getCause() instanceof UserNotFoundException userNotFoundException) {
                throw userNotFoundException;
            }
            throw e;
        }
    }

}
