/*
 * Serves UserInfo by user name from an in-memory cache, loading misses through UserFinder and
 * letting callers evict entries after a user changes.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;

import java.time.Duration;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The information about users (names, e-mail, groups, positions) by user name, kept for an hour.
 * A user that does not exist gives an UncheckedExecutionException caused by UserNotFoundException.
 */
@Service
public class UserInfoCacheImpl implements UserInfoCache {

    @Autowired
    private UserFinder userFinder;
    @Autowired
    private CacheFactory cacheFactory;
    private PlusWorkflowCache<String, UserInfo> cache;

    /**
     * Runs once after injection, so the cache exists before any get call.
     */
    @PostConstruct
    private void init() {
        cache = cacheFactory.createInMemoryCache(SystemCacheId.USER_INFO_CACHE,
                InMemoryCacheConfig.<String, UserInfo>builder()
                                   .expireAfterWrite(Duration.ofHours(1))
                                   .loadFunction(userName -> {
                                       // Loaded expanded, so groups and positions are initialized
                                       // before UserInfo is built.
                                       User user = userFinder.findByUserName(userName, true);
                                       if (user == null) {
                                           throw new UserNotFoundException(String.format("User not found in database [%s]", userName));
                                       }
                                       return UserInfo.of(user, true);
                                   })
                                   .build());
    }

    @Override
    public UserInfoCache get() {
        return this;
    }

    @Override
    public UserInfo get(String userName) {
        // A miss runs the load function, and the entry is kept until an hour after loading or
        // until it is cleared.
        return cache.getUnchecked(userName);
    }

    @Override
    public void clear(String... userNames) {
        // Evicts each named entry; the next get for that name reloads it from the database.
        for (String userName : userNames) {
            cache.invalidate(userName);
        }
    }

    @Override
    public void clearAll() {
        // Empties the cache; every user is reloaded on its next get.
        cache.invalidateAll();
    }
}
