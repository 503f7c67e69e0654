/*
 * Supplies a Collator for the current request's locale, built once per locale and kept in an
 * in-memory cache of at most 100 entries. Each built collator sorts a space immediately before an
 * underscore. The cache is created from the CacheFactory bean on first use.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class CollatorInstance {

    private static PlusWorkflowCache<Locale, Collator> collators;

    /**
     * get calls this on every use, so the cache is created at first access even without a
     * PostConstruct callback. The Spring context must be available by then.
     */
    @PostConstruct
    private static void init() {
        if (collators == null) {
            CacheFactory cacheFactory = SpringContext.getBean(CacheFactory.class);
            InMemoryCacheConfig<Locale, Collator> cacheConfig = InMemoryCacheConfig.<Locale, Collator>builder().maximumSize(100L)
                    .loadFunction(CollatorInstance::getCollator).build();
            collators = cacheFactory.createInMemoryCache(SystemCacheId.COLLATOR_CACHE, cacheConfig);
        }
    }

    public static Collator get() {
        init();
        Locale locale = LocaleContextHolder.getLocale();
        try {
            // If loading fails, a collator is built directly and returned without being cached.
            return collators.get(locale);
        } catch (ExecutionException e) {
            return getCollator(locale);
        }
    }

    private static Collator getCollator(Locale locale) {
        Collator collator = Collator.getInstance(locale);
        try {
            // sort a space directly before an underscore
            String rules = ((RuleBasedCollator) collator).getRules();
            // Changes the rules only where the exact token <'_' occurs. For example, <'_' becomes
            // <' '<'_', so a space now ranks just below the underscore. Rules without that token
            // pass through unchanged.
            rules = rules.replaceAll("<'_'", "<' '<'_'");
            return new RuleBasedCollator(rules);
        } catch (Exception e) {
            log.error("Could not change rule for collator with locale {}", LocaleContextHolder.getLocale().getLanguage());
            return collator;
        }
    }

}
