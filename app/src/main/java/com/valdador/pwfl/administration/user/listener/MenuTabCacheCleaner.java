package com.valdador.pwfl.administration.user.listener;

/**
 * Drops the cached menu of a user, so that it is built again on the next request.
 */
public interface MenuTabCacheCleaner {

	void clear(String username);
}
