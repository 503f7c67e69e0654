/*
 * Keeps custom certificates in a PKCS12 file. Every change loads the file whole, edits it in
 * memory and writes it back, holding the object's lock so that two changes cannot interleave, and
 * each write sets the restart flag. The runtime's trust store is opened again for every system
 * lookup and is never written. Import, rename and remove all go through put and find, so the alias
 * rules and the no-overwrite check apply on every path. External key stores and PEM streams are
 * read and written without touching the custom file.
 */
package com.valdador.pwfl.certificates;

import com.valdador.pwfl.certificates.exceptions.alias.AliasFormatException;
import com.valdador.pwfl.certificates.exceptions.alias.AliasPresenceException;
import com.valdador.pwfl.certificates.exceptions.alias.NoSuchAliasException;
import com.valdador.pwfl.certificates.exceptions.keystore.KeystorePasswordException;
import com.valdador.pwfl.util.exception.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The program's own certificates, kept in the key store {@code config/certificates.p12} of the home
 * directory, beside the system certificates of the Java runtime's trust store ({@code cacerts}),
 * which are only read. An alias is lower case letters, digits and {@code . _ -}; a custom alias
 * may not name a system certificate. The connections made since the start keep the certificates
 * they were made with, so a change waits for a restart.
 */
@Service
public class CertificateServiceImpl implements CertificateService {

    /**
     * The same password protects the custom store on every read and write, so changing it leaves
     * an existing file unreadable by load.
     */
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    /**
     * Used inside brackets both to match valid aliases and, negated, to strip every other
     * character, so the two rules stay in step. The '-' stays last so that it is taken literally.
     */
    private static final String ALIAS_CHARS = "a-z0-9._-";

    /**
     * volatile lets isRestartRequired, which is not synchronized, see the value that save sets
     * from another thread. Nothing in this class sets it back to false.
     */
    private volatile boolean restartRequired;

    @Override
    public boolean isRestartRequired() {
        return restartRequired;
    }

    @Override
    public void importCertificatesFromKeyStore(InputStream keyStore, char[] password, boolean overwrite) {
        // This method is not synchronized itself: the source store is read first, and
        // importCertificates then takes the lock for the write.
        importCertificates(readCertificatesFromKeyStore(keyStore, password), overwrite);
    }

    @Override
    public void importCertificateFromStream(String alias, InputStream stream, boolean overwrite) {
        importCertificate(alias, readCertificateFromStream(stream), overwrite);
    }

    @Override
    public synchronized void importCertificates(Map<String, Certificate> certificates, boolean overwrite) {
        // All entries go into one loaded copy and one save, so a single invalid or already present
        // alias stops the whole batch before the file changes.
        KeyStore store = load();
        for (Map.Entry<String, Certificate> entry : certificates.entrySet()) {
            put(store, entry.getKey(), entry.getValue(), overwrite);
        }
        save(store);
    }

    @Override
    public synchronized void importCertificate(String alias, Certificate certificate, boolean overwrite) {
        KeyStore store = load();
        put(store, alias, certificate, overwrite);
        save(store);
    }

    private void put(KeyStore store, String alias, Certificate certificate, boolean overwrite) {
        validateCustomAlias(alias);
        try {
            // This check runs after the alias rules, so an invalid alias fails with a format error
            // even when overwrite is true.
            if (store.containsAlias(alias) && !overwrite) {
                throw new AliasPresenceException("Alias " + alias + " exists");
            }
            store.setCertificateEntry(alias, certificate);
        } catch (GeneralSecurityException e) {
            throw new ServiceException("Cannot store certificate " + alias, e);
        }
    }

    @Override
    public Map<String, Certificate> readCertificatesFromKeyStore(InputStream keyStore, char[] password) {
        KeyStore store;
        try {
            // Input stores are opened with the runtime's default key store type, not necessarily
            // PKCS12.
            store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(keyStore, password);
        } catch (IOException e) {
            throw new KeystorePasswordException("Cannot read key store", e);
        } catch (GeneralSecurityException e) {
            throw new ServiceException("Cannot read key store", e);
        }
        return certificates(store);
    }

    @Override
    public Certificate readCertificateFromStream(InputStream stream) {
        try {
            // Reads one X.509 certificate, DER or PEM, starting from the stream's current
            // position.
            return CertificateFactory.getInstance("X.509").generateCertificate(stream);
        } catch (GeneralSecurityException e) {
            throw new ServiceException("Cannot read certificate", e);
        }
    }

    @Override
    public void exportCertificatesToKeyStore(Map<String, Certificate> certificates, OutputStream outputStream, char[] password) {
        try {
            // Exported stores are always PKCS12, whatever type was imported; load(null, null)
            // creates an empty store.
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            for (Map.Entry<String, Certificate> entry : certificates.entrySet()) {
                store.setCertificateEntry(entry.getKey(), entry.getValue());
            }
            store.store(outputStream, password);
        } catch (IOException | GeneralSecurityException e) {
            throw new ServiceException("Cannot write key store", e);
        }
    }

    /** PEM: the DER encoding in Base64, 64 characters a line. */
    @Override
    public void exportCertificateToStream(Certificate cert, OutputStream outputStream) {
        try {
            // The MIME encoder puts line breaks only between lines, so the explicit newline before
            // END is needed. A 1000-byte DER gives 1336 Base64 characters on 21 lines, the last of
            // them 56 long.
            String pem = "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
            outputStream.write(pem.getBytes(StandardCharsets.US_ASCII));
        } catch (IOException | GeneralSecurityException e) {
            throw new ServiceException("Cannot write certificate", e);
        }
    }

    @Override
    public synchronized Map<String, Certificate> getCertificates() {
        // Each read loads the file again, so it shows every change that has been saved.
        return certificates(load());
    }

    @Override
    public Map<String, Certificate> getSystemCertificates() {
        // Not synchronized, because it only reads the trust store.
        return certificates(systemStore());
    }

    @Override
    public synchronized Certificate getCertificate(String alias) {
        return find(load(), alias);
    }

    @Override
    public Certificate getSystemCertificate(String alias) {
        return find(systemStore(), alias);
    }

    @Override
    public synchronized void renameCertificate(String alias, String newAlias) {
        KeyStore store = load();
        // find throws before anything changes if the alias is unknown. put then refuses a newAlias
        // that is already present, so renaming an alias to itself fails. The old entry goes only
        // after the new one is in, and save writes both at once.
        Certificate certificate = find(store, alias);
        put(store, newAlias, certificate, false);
        remove(store, alias);
        save(store);
    }

    @Override
    public synchronized void removeCertificate(String alias) {
        KeyStore store = load();
        // Called only for its check: an unknown alias throws NoSuchAliasException before the
        // delete.
        find(store, alias);
        remove(store, alias);
        save(store);
    }

    @Override
    public boolean isAliasValid(String alias) {
        // Needs at least one character from the set, so null fails. Upper case also fails:
        // "My.Cert" is invalid, while "my.cert" passes.
        return alias != null && alias.matches("[" + ALIAS_CHARS + "]+");
    }

    @Override
    public boolean isCustomAliasValid(String alias) {
        // Each call opens and reads the trust store from disk.
        return isAliasValid(alias) && !isSystemAlias(alias);
    }

    @Override
    public boolean isSystemAlias(String alias) {
        try {
            // A null alias is answered false without opening the store.
            return alias != null && systemStore().containsAlias(alias);
        } catch (GeneralSecurityException e) {
            throw new ServiceException("Cannot read system certificates", e);
        }
    }

    @Override
    public void validateAlias(String alias) {
        if (!isAliasValid(alias)) {
            throw new AliasFormatException("Invalid alias " + alias);
        }
    }

    @Override
    public void validateCustomAlias(String alias) {
        validateAlias(alias);
        if (isSystemAlias(alias)) {
            throw new AliasPresenceException("Alias " + alias + " is a system certificate's");
        }
    }

    @Override
    public void validateSystemAlias(String alias) {
        validateAlias(alias);
        if (!isSystemAlias(alias)) {
            throw new NoSuchAliasException("No system certificate " + alias);
        }
    }

    @Override
    public String trimInvalidAliasChars(String alias) {
        // Lowers the case first, then drops every other character, so "My Cert#1" becomes
        // "mycert1". The result can still fail isAliasValid when nothing is left.
        return alias == null ? null : alias.toLowerCase().replaceAll("[^" + ALIAS_CHARS + "]", "");
    }

    private static Certificate find(KeyStore store, String alias) {
        try {
            // A null alias and an absent entry both throw NoSuchAliasException.
            Certificate certificate = alias == null ? null : store.getCertificate(alias);
            if (certificate == null) {
                throw new NoSuchAliasException("No certificate " + alias);
            }
            return certificate;
        } catch (GeneralSecurityException e) {
            throw new ServiceException("Cannot read certificate " + alias, e);
        }
    }

    private static void remove(KeyStore store, String alias) {
        try {
            store.deleteEntry(alias);
        } catch (GeneralSecurityException e) {
            throw new ServiceException("Cannot remove certificate " + alias, e);
        }
    }

    private static Map<String, Certificate> certificates(KeyStore store) {
        try {
            Map<String, Certificate> certificates = new LinkedHashMap<>();
            // Entries with no certificate are skipped, and the LinkedHashMap keeps the order that
            // aliases() gave.
            for (String alias : Collections.list(store.aliases())) {
                Certificate certificate = store.getCertificate(alias);
                if (certificate != null) {
                    certificates.put(alias, certificate);
                }
            }
            return certificates;
        } catch (GeneralSecurityException e) {
            throw new ServiceException("Cannot read certificates", e);
        }
    }

    private static Path storeFile() {
        // The home directory comes from a system property and falls back to the working directory.
        return Paths.get(System.getProperty("plusworkflow.home", "."), "config", "certificates.p12");
    }

    private static KeyStore load() {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            Path file = storeFile();
            // A missing file counts as an empty store, so the first save creates it.
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    store.load(in, STORE_PASSWORD);
                }
            } else {
                store.load(null, null);
            }
            return store;
        } catch (IOException | GeneralSecurityException e) {
            throw new ServiceException("Cannot read the certificates' key store", e);
        }
    }

    private void save(KeyStore store) {
        Path file = storeFile();
        try {
            // Creates config, and any parent directory it needs, before the first write.
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                store.store(out, STORE_PASSWORD);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new ServiceException("Cannot write the certificates' key store", e);
        }
        // Set only after a successful write; a save that fails leaves the flag as it was.
        restartRequired = true;
    }

    private static KeyStore systemStore() {
        // The running runtime's trust store. It is read with a null password, which KeyStore.load
        // accepts by skipping the integrity check.
        Path file = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
        try (InputStream in = Files.newInputStream(file)) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(in, null);
            return store;
        } catch (IOException | GeneralSecurityException e) {
            throw new ServiceException("Cannot read system certificates", e);
        }
    }
}
