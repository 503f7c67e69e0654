package com.valdador.pwfl.administration.user;

/**
 * UserContext.activate(String) resolves names through get().get(userName).
 */
public interface UserInfoCache {

    /**
     * Get the {@code UserInfoCache}
     *
     * @return Cached {@code UserInfoCache}
     */
    UserInfoCache get();

    /**
     * Get the {@code UserInfo} from the cache
     *
     * @param userName The user name
     * @return Cached {@code UserInfo} for the given username
     */
    UserInfo get(String userName);

    /**
     * Remove a value from cache.
     */
    void clear(String... userName);

    /**
     * Clears cache.
     */
    void clearAll();

}
