/*
 * Converts archive document classes into DTOs that carry both a translated and an untranslated
 * name. The list method builds each entry through the single-item method and then sorts the whole
 * result with DocumentClassDtoComparator, so callers get it in comparator order rather than input
 * order. Translation goes through the injected FormTranslator using the locale bound to the
 * current thread by Spring, so the same class can get different names in different requests.
 */
package com.valdador.pwfl.form.dto.documents.builder;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.form.dto.documents.DocumentClassDto;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.comparator.DocumentClassDtoComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;

@Builder("documentClassDtoBuilder")
public class DocumentClassDtoBuilderImpl implements DocumentClassDtoBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public List<DocumentClassDto> build(List<DocumentClass> documentClasses) {
        List<DocumentClassDto> dtos = new ArrayList<>();
        // Null or empty input returns an empty list, and sorting is skipped.
        if (CollectionUtils.isNotEmpty(documentClasses)) {
            for (DocumentClass documentClass : documentClasses) {
                dtos.add(build(documentClass));
            }
            Collections.sort(dtos, new DocumentClassDtoComparator());
        }
        return dtos;
    }

    @Override
    public DocumentClassDto build(DocumentClass documentClass) {
        DocumentClassDto dto = new DocumentClassDto();
        dto.setId(documentClass.getId());
        // name is the translated text for display, while orgName keeps the raw class name as
        // stored.
        dto.setName(buildName(documentClass));
        dto.setOrgName(documentClass.getName());
        return dto;
    }

    private String buildName(DocumentClass documentClass) {
        // LocaleContextHolder returns the locale set for the current thread, or the system default
        // if none was set.
        Locale locale = LocaleContextHolder.getLocale();
        return formTranslator.translateDocumentClassName(locale, documentClass.getName());
    }

}
