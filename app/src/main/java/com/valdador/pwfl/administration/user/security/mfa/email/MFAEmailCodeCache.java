package com.valdador.pwfl.administration.user.security.mfa.email;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

/**
 * The e-mailed authentication codes, one a user, each valid for five minutes after it was made.
 */
@Component
public class MFAEmailCodeCache {

    private final Cache<String, String> codes = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();

    /** The user's code, or null when it expired or none was made. */
    public String getCodeForUser(String userName) {
        return codes.getIfPresent(userName);
    }

    public void putCodeForUser(String userName, String code) {
        codes.put(userName, code);
    }

    public void invalidateCode(String userName) {
        codes.invalidate(userName);
    }
}
