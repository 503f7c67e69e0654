package com.valdador.pwfl.translation;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

/**
 * The translations of configuration elements as the screens read them, kept per locale, element
 * and field until the element's translations change.
 */
@Component
public class ConfigElementTranslationsCache {

    private final Cache<String, Optional<String>> translations = CacheBuilder.newBuilder().maximumSize(10_000).build();

    /** The field's translation in the locale, read by the loader on the first call. */
    public String getTranslation(Locale locale, TranslatedConfigElementType type, Long entityId, TranslatedFieldType fieldType,
            Supplier<String> loader) {
        try {
            return translations.get(key(type, entityId) + fieldType + "|" + locale,
                    () -> Optional.ofNullable(loader.get())).orElse(null);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    public void invalidateTranslations(TranslatedConfigElementType type, Long entityId) {
        String prefix = key(type, entityId);
        translations.asMap().keySet().removeIf(key -> key.startsWith(prefix));
    }

    public void invalidateAll() {
        translations.invalidateAll();
    }

    private static String key(TranslatedConfigElementType type, Long entityId) {
        return type + "|" + entityId + "|";
    }
}
