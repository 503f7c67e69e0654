/*
 * Turns archived workflow documents into table-row DTOs for display. Each row is filled from the
 * document's file: its name, a localised description, the translated document class name, a
 * formatted date, a size in KB, the uploader's display name, the raw and Base64 file ids and the
 * version number. The list method maps every document through the single-item method and sorts the
 * rows with TableDocumentDtoComparator, whose order depends on the history flag. UserService
 * resolves owners and DocumentClassService supplies translations, and the description and number
 * formatting depend on the current thread's locale.
 */
package com.valdador.pwfl.form.dto.documents.builder;

import com.talrarex.i18n.I18NCustom;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.form.constant.FormBuilderConstants;
import com.valdador.pwfl.form.dto.documents.TableDocumentDto;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.comparator.TableDocumentDtoComparator;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;

@Builder("tableDocumentDtoBuilder")
public class TableDocumentDtoBuilderImpl implements TableDocumentDtoBuilder {

    @Autowired
    private UserService userService;

    @Autowired
    private DocumentClassService documentClassService;

    @Override
    public List<TableDocumentDto> build(final List<WfDocument> wfDocuments, boolean isHistory) {
        // The list returned by Stream.toList is unmodifiable, and a null input list throws a
        // NullPointerException.
        return wfDocuments.stream().map(this::build).sorted(new TableDocumentDtoComparator(isHistory)).toList();
    }

    @Override
    public TableDocumentDto build(final WfDocument wfDocument) {
        WfFile wfFile = wfDocument.getFile();
        TableDocumentDto dto = new TableDocumentDto();
        dto.setDocumentId(wfDocument.getId());
        dto.setName(wfFile.getFileName());
        dto.setDescription(buildDescription(wfFile));
        // This class name is looked up by the document's class id, while documentClassId below
        // comes from the file's own class.
        dto.setDocumentClassName(documentClassService.getDocumentClassTranslation(wfDocument.getDocumentClassId(),
                TranslatedFieldType.NAME));
        dto.setDate(buildDate(wfFile));
        dto.setSize(buildSize(wfFile));
        dto.setOwner(buildOwner(wfFile));
        dto.setFileId(wfFile.getId());
        dto.setEncodedFileId(buildEncodedFileId(wfFile));
        dto.setVersionNo(wfFile.getVersion().getVersion());
        // When the file has no document class, documentClassId stays unset on the DTO.
        if (wfFile.getDocumentClass() != null) {
            dto.setDocumentClassId(wfFile.getDocumentClass().getId());
        }
        return dto;
    }

    private String buildDescription(WfFile wfFile) {
        String description = wfFile.getDescription();
        // A null or whitespace-only description becomes an empty string, not null.
        if (StringUtils.isBlank(description)) {
            return "";
        }

        // A description equal to the file's raw class name is shown as that class's translated
        // name instead.
        if (wfFile.getDocumentClass() != null && description.equals(wfFile.getDocumentClass().getName())) {
            return documentClassService.getDocumentClassTranslation(wfFile.getDocumentClass().getId(),
                    TranslatedFieldType.NAME);
        }
        // Any other description is resolved through I18NCustom for the current request locale.
        return new I18NCustom(LocaleContextHolder.getLocale()).getStringSilent(description);
    }

    private String buildDate(WfFile wfFile) {
        // A new formatter is created on each call because SimpleDateFormat keeps mutable state and
        // cannot be shared between threads; it formats in the JVM's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(wfFile.getFileDate());
    }

    private String buildSize(WfFile wfFile) {
        StringBuilder size = new StringBuilder();
        // floatValue forces floating-point division so the fraction survives, and %.1f rounds to
        // one decimal using the default locale, so the separator can be a comma.
        size.append(String.format("%.1f", wfFile.getSize() / FormBuilderConstants.KB_MULTIPLIER.floatValue()));
        size.append(" ");
        size.append("KB");
        return size.toString();
    }

    private String buildOwner(WfFile wfFile) {
        String uploader = wfFile.getUploader();
        // When no user is found or the full name is blank, the raw uploader value is shown.
        User user = userService.getUser(uploader, false);
        if (user != null && StringUtils.isNotBlank(user.getFullName())) {
            return user.getFullName();
        }
        return uploader;
    }

    private String buildEncodedFileId(WfFile wfFile) {
        // The numeric id is first turned into its decimal string, so the Base64 text encodes those
        // digits rather than binary bytes.
        return FormUtils.encodeBase64(String.valueOf(wfFile.getId()));
    }

}
