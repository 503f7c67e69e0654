/*
 * Carries one document attached to a process, built through Lombok's builder or the from factory.
 * The factory reads the current thread's locale from Spring's LocaleContextHolder and translates
 * the file description with it. It formats the file date as a second-resolution timestamp, and
 * takes the document name and owner from the file's name and uploader.
 */
package com.valdador.pwfl.form.dto.documents;

import com.talrarex.i18n.I18NCustom;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.springframework.context.i18n.LocaleContextHolder;

@Getter
@Setter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class DocumentAttachedToProcessDto {
    private String processId;
    private Long documentId;
    private String documentName;
    private String documentDescription;
    private Long documentClassId;
    private List<IndexInfo> indices;
    private String documentDate;
    private List<FileVersionDto> fileIds;
    private String owner;

    public static DocumentAttachedToProcessDto from(WfDocument wfDocument) {
        Locale locale = LocaleContextHolder.getLocale();
        I18NCustom i18n = new I18NCustom(locale);
        // A fresh formatter is created on each call, so no synchronization is needed, unlike a
        // shared static instance.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return DocumentAttachedToProcessDto.builder()
        		.documentId(wfDocument.getId())
                .documentName(wfDocument.getFile().getFileName())
                .documentDescription(i18n.getStringSilent(wfDocument.getFile().getDescription()))
                .documentClassId(wfDocument.getDocumentClassId())
                .indices(wfDocument.getIndexes())
                .documentDate(sdf.format(wfDocument.getFile().getFileDate()))
                .owner(wfDocument.getFile().getUploader())
                .build();
    }


}
