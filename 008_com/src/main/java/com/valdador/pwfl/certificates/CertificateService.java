/*
 * Declares certificate store operations. Certificates can be imported from a password-protected
 * keystore stream, a single certificate stream or in-memory maps, each import taking an overwrite
 * flag. They can be read from streams without importing, and exported to a password-protected
 * keystore or to a stream. Stored certificates can be listed, looked up, renamed and removed by
 * alias, with custom and system certificates queried separately. Aliases are checked by boolean
 * predicates paired with void validate methods.
 */
package com.valdador.pwfl.certificates;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.Map;

public interface CertificateService {

    boolean isRestartRequired();

    /**
     * Keystore passwords are passed as char arrays, the form the Java KeyStore API takes them in.
     */
    void importCertificatesFromKeyStore(
            InputStream keyStore,
            char[] password,
            boolean overwrite);


    void importCertificateFromStream(
            String alias,
            InputStream stream,
            boolean overwrite);

    void importCertificates(
            Map<String, Certificate> certificates,
            boolean overwrite);

    void importCertificate(
            String alias,
            Certificate certificate,
            boolean overwrite);

    Map<String, Certificate> readCertificatesFromKeyStore(
            InputStream keyStore,
            char[] password);

    Certificate readCertificateFromStream(
            InputStream stream);

    void exportCertificatesToKeyStore(
            Map<String, Certificate> certificates,
            OutputStream outputStream,
            char[] password);

    void exportCertificateToStream(
            Certificate cert,
            OutputStream outputStream);

    Map<String, Certificate> getCertificates();

    Map<String, Certificate> getSystemCertificates();

    Certificate getCertificate(
            String alias);

    Certificate getSystemCertificate(
            String alias);

    void renameCertificate(
            String alias,
            String newAlias);

    void removeCertificate(
            String alias);

    boolean isAliasValid(
            String alias);

    boolean isCustomAliasValid(
            String alias);

    boolean isSystemAlias(
            String alias);

    void validateAlias(
            String alias);

    void validateCustomAlias(
            String alias);

    void validateSystemAlias(
            String alias);

    String trimInvalidAliasChars(String alias);
}
