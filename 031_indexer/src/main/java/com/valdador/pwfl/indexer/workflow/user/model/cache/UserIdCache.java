/*
 * Resolves usernames to user object ids through a bounded in-memory cache, calling the user finder
 * only on a miss. It holds at most 1000 entries, and each entry expires five minutes after it was
 * last read.
 */
package com.valdador.pwfl.indexer.workflow.user.model.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserIdCache {

    @Autowired
    private UserFinder userFinder;

    private final LoadingCache<String, Long> cache = CacheBuilder.newBuilder()
        .maximumSize(1000)
        .expireAfterAccess(5, TimeUnit.MINUTES)
        .build(new CacheLoader<String, Long>() {
            @Override
            public Long load(String username) {
                User user = userFinder.findByUserName(username);

                if (Objects.isNull(user)) {
                    // Because the loader throws here instead of returning a value, unknown
                    // usernames are never cached and are looked up again on every request; Guava
                    // rethrows this from get wrapped in UncheckedExecutionException.
                    throw new UserNotFoundException();
                }

                return user.getObjectId();
            }
        });

    @SneakyThrows
    public Long getUserIdByUsername(String username) {
        // SneakyThrows lets the checked ExecutionException from get propagate without a throws
        // clause.
        return cache.get(username);
    }

}
