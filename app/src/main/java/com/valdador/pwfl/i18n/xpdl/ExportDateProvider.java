package com.valdador.pwfl.i18n.xpdl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.enhydra.shark.xpdl.XMLElement;
import org.enhydra.shark.xpdl.elements.Package;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Gives each package version the date its XPDL was exported from the editor: the package
 * header's Created value, in the editor's "yyyy-MM-dd HH:mm:ss" form. A version without a
 * readable date gets the epoch, so that it sorts first.
 */
@Slf4j
@Service
public class ExportDateProvider {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Autowired
    private PackageTranslationProvider packageTranslationProvider;

    public void fillExportDateData(List<PackageVersion> packageVersions) {
        for (PackageVersion packageVersion : packageVersions) {
            Date exportDate = new Date(0);
            try {
                Package pack = packageTranslationProvider.readPackage(packageVersion.getId(), String.valueOf(packageVersion.getVersion()));
                XMLElement header = pack.getChild("PackageHeader");
                XMLElement created = header == null ? null : header.getChild("Created");
                if (created != null) {
                    exportDate = new SimpleDateFormat(DATE_FORMAT).parse(created.toValue().trim());
                }
            } catch (ParseException | RuntimeException e) {
                log.warn("No export date for XPDL package {}", packageVersion, e);
            }
            packageVersion.setExportDate(exportDate);
        }
    }
}
