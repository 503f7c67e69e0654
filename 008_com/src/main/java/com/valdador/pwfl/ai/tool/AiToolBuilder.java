/*
 * Collects a tool's description through chained setters that each return this. AiToolDefinition
 * later copies the fields through the Lombok getters. The name and description setters take
 * translation keys and wrap them with the builder's translator, so the translator is fixed when
 * the builder is constructed.
 */
package com.valdador.pwfl.ai.tool;

import com.valdador.pwfl.translation.EmptyTranslator;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.translation.Translator;

import lombok.Getter;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

@Getter
public class AiToolBuilder {
    private final Translator translator;
    private String id;
    private LocalizedString name;
    private LocalizedString userDescription;
    private LocalizedString aiDescription;
    private String inputJsonSchema;
    private AiToolScope scope;

    public AiToolBuilder() {
        // Without a translator argument, the shared EmptyTranslator instance is used.
        this(EmptyTranslator.INSTANCE);
    }

    public AiToolBuilder(Translator translator) {
        // A null translator fails here instead of being passed on later by translated().
        Assert.notNull(translator, "[Assertion failed] - this argument is required; it must not be null");
        this.translator = translator;
    }

    /**
     * The id is stored as given, with no check for null or blank text.
     */
    public AiToolBuilder id(String id) {
        this.id = id;
        return this;
    }

    /**
     * Tworzy tłumaczony tekst o podanym kluczu.
     */
    public AiToolBuilder name(String nameKey) {
        this.name = translated(nameKey);
        return this;
    }

    public AiToolBuilder userDescription(String userDescriptionKey) {
        this.userDescription = translated(userDescriptionKey);
        return this;
    }

    public AiToolBuilder aiDescription(String aiDescriptionKey) {
        this.aiDescription = translated(aiDescriptionKey);
        return this;
    }

    public AiToolBuilder inputJsonSchema(String inputJsonSchema) {
        this.inputJsonSchema = inputJsonSchema;
        return this;
    }

    public AiToolBuilder scope(AiToolScope scope) {
        this.scope = scope;
        return this;
    }

    /**
     * Tworzy LocalizedString z tłumaczeniem kluczem, jeśli klucz nie jest pusty. W przeciwnym razie zwraca null.
     */
    private LocalizedString translated(String key) {
        // A null, empty or whitespace-only key yields null, so calling name("") clears a name that
        // was set earlier.
        if (StringUtils.hasText(key)) {
            return new LocalizedString(key, translator);
        }
        return null;
    }

}
