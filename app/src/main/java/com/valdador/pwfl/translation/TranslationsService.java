/*
 * Lists every TranslationType constant in declaration order; Arrays.asList gives a fixed-size
 * list, so callers cannot add or remove types.
 */
package com.valdador.pwfl.translation;

import com.valdador.pwfl.configuration.dto.translations.TranslationType;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The kinds of translations an administrator edits.
 */
@Service
public class TranslationsService {

    public List<TranslationType> getTranslationTypes() {
        return Arrays.asList(TranslationType.values());
    }
}
