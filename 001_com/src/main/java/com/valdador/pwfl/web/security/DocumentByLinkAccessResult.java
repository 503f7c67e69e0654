package com.valdador.pwfl.web.security;

import com.valdador.pwfl.archive.WfFile;

import lombok.Getter;

/**
 * Wynik walidacji uprawnień dla dostępu do dokumentu przez GUID.
 * Zawiera informację o statusie oraz pobrany plik (jeśli sukces).
 */
@Getter
public final class DocumentByLinkAccessResult {

    /**
     * Only SUCCESS carries a file; every other status has a null file.
     */
    public enum Status {
        /**
         * Dokument istnieje, klasa obsługuje GUID, użytkownik ma uprawnienia.
         */
        SUCCESS,

        /**
         * Nieprawidłowy format GUID (nie jest poprawnym UUID).
         */
        INVALID_GUID,

        /**
         * Dokument o podanym GUID nie istnieje.
         */
        NOT_FOUND,

        /**
         * Klasa dokumentów nie obsługuje wyświetlania przez GUID.
         */
        DOCUMENT_CLASS_NOT_SUPPORTED,

        /**
         * Użytkownik nie ma uprawnień do wyświetlenia dokumentu.
         */
        FORBIDDEN
    }

    private final Status status;
    private final WfFile file;

    private DocumentByLinkAccessResult(final Status status, final WfFile file) {
        this.status = status;
        this.file = file;
    }

    public static DocumentByLinkAccessResult success(final WfFile file) {
        return new DocumentByLinkAccessResult(Status.SUCCESS, file);
    }

    /**
     * Meant for error statuses; the result never holds a file.
     */
    public static DocumentByLinkAccessResult failure(final Status status) {
        return new DocumentByLinkAccessResult(status, null);
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    /**
     * Zwraca klucz komunikatu i18n odpowiedni dla danego statusu.
     */
    public String getMessageKey() {
        switch (status) {
            case NOT_FOUND:
                return "Plik_z_podanym_guid_nie_istnieje";
            case DOCUMENT_CLASS_NOT_SUPPORTED:
                return "Klasa_dokumentow_nie_obsluguje_otwieranie_za_pomoca_linku";
            // INVALID_GUID, FORBIDDEN and SUCCESS all map to the no-rights key, so a malformed
            // GUID shows the same message as a denied one.
            default:
                return "Brak_uprawnien";
        }
    }
}
