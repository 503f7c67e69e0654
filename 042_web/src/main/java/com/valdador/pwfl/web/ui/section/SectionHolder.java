/*
 * Holds UI sections briefly under a key that joins an owner, either a search id or the logged-in
 * user name, with the section key. The cache holds at most 5000 entries, each expiring 30 minutes
 * after it is written. Each get reads once: it returns the stored section and then removes it, so
 * a second get for the same key returns null.
 */
package com.valdador.pwfl.web.ui.section;

import com.valdador.plugin.framework.service.Provides;
import com.valdador.plugin.framework.web.support.Section;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.InMemoryCacheConfig;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.web.util.SessionUtils;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Provides
@Component
public class SectionHolder {

    private final PlusWorkflowCache<String, Section> sections;

    @Autowired
    public SectionHolder(CacheFactory cacheFactory) {
        InMemoryCacheConfig<String, Section> cacheConfig = InMemoryCacheConfig.<String, Section>inMemoryBuilder()
                .maximumSize(5000L)
                .expireAfterWrite(Duration.ofMinutes(30))
                .build();
        this.sections = cacheFactory.createCache("sections", cacheConfig);
    }

    public void save(Section section, String searchId) {
        String key = searchId + "#" + section.getKey();
        sections.put(key, section);
    }

    public void save(Section section) {
        String key = SessionUtils.getLoggedUserName() + "#" + section.getKey();
        sections.put(key, section);
    }

    @SuppressWarnings(value = { "unchecked" })
    public <T extends Section> T get(String section, String searchId) {
        // Searching id "s1" with section "filters" gives "s1#filters", which matches what save
        // stored for a section whose getKey() is "filters".
        String key = searchId + "#" + section;
        // The cast is unchecked, so a caller asking for the wrong subtype gets ClassCastException
        // where it assigns the result, not here.
        T instance = (T) sections.getIfPresent(key);
        sections.invalidate(key);
        return instance;
    }

    @SuppressWarnings(value = { "unchecked" })
    public <T extends Section> T get(String section) {
        String key = SessionUtils.getLoggedUserName() + "#" + section;
        T instance = (T) sections.getIfPresent(key);
        sections.invalidate(key);
        return instance;
    }
}
