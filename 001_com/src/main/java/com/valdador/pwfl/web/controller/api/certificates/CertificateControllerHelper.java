/*
 * Shared by the certificate controller's paged listings and table downloads. It turns an
 * alias-keyed certificate map into CertificateDto rows, sorts the whole list by the requested DTO
 * property and direction, and then cuts the requested page. exportCertificatesDto takes such a
 * result and writes six localized columns through ExportService into the servlet response. It also
 * holds the password the controller passes when exporting the key store.
 */
package com.valdador.pwfl.web.controller.api.certificates;

import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Maps;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.controller.api.certificates.dto.CertificateDto;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class CertificateControllerHelper {
    /**
     * Writes the assembled model in the chosen format straight to the response stream.
     */
    @Autowired
    private ExportService exportService;
    // Password of the key store file handed out by the key store export
    final char[] EXPORT_KEYSTORE_PASSWORD = "changeit".toCharArray();

    /**
     * Sorting runs before paging, so a page is a slice of the fully ordered list, e.g. orderBy
     * alias with DESC puts zeta ahead of alpha before any cut, and the counted total comes from
     * the paginator.
     */
    CountedResult<CertificateDto> getExtended(Map<String, Certificate> certificates, Integer start, Integer limit, String orderBy, SortDirection orderDirection) {
        List<CertificateDto> certificateDtos = certificates.entrySet().stream()
                .map(Maps.entryFold(CertificateDto::new))
                .sorted(DtoComparator.of(CertificateDto.class, orderBy, orderDirection))
                .collect(Collectors.toList());
        return Paginator.forAll(certificateDtos).viewPageByOffset(start, limit);
    }

    /**
     * Builds six columns in the order alias, subject DN, issuer DN, formatted start date,
     * formatted end date and signature, and each reads every row of result.getData() through one
     * DTO accessor under a localized header.
     */
    void exportCertificatesDto(HttpServletResponse response, String extension, String title, CountedResult<CertificateDto> result) throws IOException {
        List<ExportColumn> columns = Arrays.asList(
                ExportColumnBuilder.create()
                        .name(MessageHelper.getMessage("Nazwa_aliasu"))
                        .data(result.getData())
                        .by(CertificateDto::getAlias)
                        .build(),
                ExportColumnBuilder
                        .create()
                        .name(MessageHelper.getMessage("Nazwa_domeny"))
                        .data(result.getData())
                        .by(CertificateDto::getSubjectDN)
                        .build(),
                ExportColumnBuilder
                        .create()
                        .name(MessageHelper.getMessage("Wydawca_domeny"))
                        .data(result.getData())
                        .by(CertificateDto::getIssuerDN)
                        .build(),
                ExportColumnBuilder
                        .create()
                        .name(MessageHelper.getMessage("Data_utworzenia"))
                        .data(result.getData())
                        .by(CertificateDto::formatFromDateField)
                        .build(),
                ExportColumnBuilder
                        .create()
                        .name(MessageHelper.getMessage("Data_wygasniecia"))
                        .data(result.getData())
                        .by(CertificateDto::formatToDateField)
                        .build(),
                ExportColumnBuilder
                        .create()
                        .name(MessageHelper.getMessage("Sygnatura_certyfikatu"))
                        .data(result.getData())
                        .by(CertificateDto::getSignature)
                        .build()
        );
        ExportModel model = ExportModel.builder().title(title).columns(columns).build();
        // The path segment is upper-cased and must then equal an ExportExtension constant name,
        // otherwise valueOf throws IllegalArgumentException before any header is set.
        ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
        response.setContentType("application/octet-stream");
        // The file name uses the enum's own extension string, not the raw path segment.
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
        exportService.export(model, extensionEnum, response.getOutputStream());
    }
}
