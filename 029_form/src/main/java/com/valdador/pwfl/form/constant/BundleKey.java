/*
 * Gathers a long list of public string constants in one holder that cannot be instantiated,
 * grouped loosely by the screen, table or widget that the section comments name. The class keeps
 * no state and runs no code, so callers read each value directly as a static field. Every field is
 * a compile-time constant, so javac copies its value into each class that references it. Editing a
 * value here therefore reaches those classes only after they are recompiled as well, while
 * renaming a constant breaks them at compile time instead.
 */
package com.valdador.pwfl.form.constant;

/**
 * Declared final and given only a private constructor, so it works purely as a namespace: nothing
 * can subclass it and no instance can exist.
 */
public final class BundleKey {

    // Tab titles
    public static final String FORM_BUILD_ERROR_MSG = "Wystapil_blad_podczas_budowania_formularza_zadania";
    
    /**
     * Values throughout the class join words with underscores and use plain ASCII letters without
     * diacritics. Renaming a constant touches only Java callers, but changing its string changes
     * what every caller receives, and several strings are shared by more than one constant.
     */
    public static final String FORM_BUILD_LOCK_TIMEOUT_WARNING_MSG = "Zadanie_jest_obecnie_wykorzystywane_przez_inna_operacje_w_systemie_Sprobuj_ponownie_pozniej";
    public static final String ACTIVITY_TAB_TITLE = "Zadanie";
    public static final String SIMULATION_ACTIVITY_TAB_TITLE = "Symulacja_zadania";
    public static final String DOCUMENTS_TAB_TITLE = "Dokumenty_procesu";
    public static final String INFO_TAB_TITLE = "Informacje";
    public static final String DESCRIPTION_TAB_TITLE = "Opis";
    public static final String HISTORY_TAB_TITLE = "Historia";
    public static final String PROCESS_MAP_TAB_TITLE = "Mapa_procesu";
    public static final String THIS_FIELD_IS_REQUIRED = "To_pole_jest_wymagane";
    public static final String INVALID_DATE_FORMAT = "Niepoprawny_format_daty_wymagany_format_to";
    public static final String DESCRIPTION_TAB_LABEL = "Opis_zadan_do_wykonania";
    public static final String PROCESS_NAME = "Nazwa_procesu";
    /**
     * Holds the same value as ACTIVITY_TAB_TITLE. The two are still separate literals, so a caller
     * can switch between them with no visible effect until one of the strings is edited.
     */
    public static final String ACTIVITY_NAME = "Zadanie";
    
    public static final String LOADING = "Wczytywanie";
    public static final String MAX_LENGTH_TEXT = "Maksymalna_dlugosc_pola_wynosi";
    
    // Comments tab table
    public static final String SHOW_COMMENT = "Dodaj_nowy_komentarz";
    public static final String ADD_COMMENT = "Dodaj";
    public static final String HIDE_COMMENT = "Zamknij";
    public static final String SAVE_FORM = "Zapisz_formularz";
    public static final String COMMENTS_TABLE_TITLE = "Komentarze";
    public static final String COMMENT_AUTHOR_COLUMN = "Autor";
    public static final String COMMENT_DATE_COLUMN = "Data";
    /**
     * Same value as HISTORY_ACTIVITY_NAME_COLUMN further down. COMMENT_DATE_COLUMN likewise equals
     * DOCUMENTS_DATE_COLUMN, and COMMENT_COMMENT_COLUMN equals COMMENT.
     */
    public static final String COMMENT_ACTIVITY_NAME_COLUMN = "Nazwa_zadania";
    public static final String COMMENT_COMMENT_COLUMN = "Komentarz";
    public static final String COMMENT_ACTION_COLUMN = "Akcja";
    public static final String ADD_COMMENT_ERROR = "Wystapil_blad_podczas_dodawania_komentarza";

    // Info panel
    public static final String ACTIVITY_START_TIME = "Data_przyjscia_zadania";
    public static final String ACTIVITY_FINISH_TIME = "Data_zakonczenia_zadania";
    public static final String PROCESS_CREATOR = "Inicjator";
    public static final String PROCESS_PRIORITY = "Priorytet";
    /**
     * Shares its value with DT_BUTTON_ERROR_MESSAGE, ACTION_ACCEPT_BUTTON_ERROR_MESSAGE and
     * GENERATE_PDF_BUTTON_ERROR_MESSAGE, so all four constants yield one string. Equal constant
     * literals are interned, so all four fields even point to the same String object and ==
     * between them is true. To give one of them its own text, change only that constant's literal.
     */
    public static final String HTTP_LINK_ERROR_MESSAGE = "Blad_wywolania_akcji_przycisku";

    // History tab table
    public static final String HISTORY_TAB_HEADER = "Historia_procesu";
    public static final String HISTORY_ACTIVITY_NAME_COLUMN = "Nazwa_zadania";
    public static final String HISTORY_START_DATE_COLUMN = "Data_rozpoczecia";
    public static final String HISTORY_FINISH_DATE_COLUMN = "Data_zakonczenia";
    public static final String HISTORY_PERFORMER_COLUMN = "Wykonawca";
    public static final String HISTORY_STATUS_COLUMN = "Status_zadania";
    /**
     * Same value as COMMENT_ACTION_COLUMN, DOCUMENTS_ACTIONS_COLUMN, SHOW_DOCUMENT_COLUMN and
     * USER_TABLE_RESULT_TABLE_ACTION_COLUMN, which makes it the most widely shared string in the
     * class; editing any one of those literals splits it from the rest.
     */
    public static final String HISTORY_ACTION_COLUMN = "Akcja";

    // Documents tab
    public static final String ADD_DOCUMENT_FROM_DISC = "Dolacz_z_dysku";
    public static final String ADD_DOCUMENT_FROM_ARCHIVE = "Dolacz_z_archiwum";
    public static final String ADD_DOCUMENT_FROM_TEMPLATE = "Uzyj_szablonu";
    public static final String ADD_DOCUMENTS = "Dodaj_dokumenty";
    public static final String ADD_NEXT_DOCUMENT = "Dodaj_nastepny_dokument";
    public static final String CHOOSE_FILE_TO_UPLOAD = "Prosze_wybrac_plik_do_przeslania";
    public static final String BROWSE = "Przegladaj";
    public static final String FILE_DESCRIPTION = "Opis_pliku";
    public static final String FILE_NEW_VERSION = "Zapisz_jako_nowa_wersja_dokumentu_jesli_powtarzaja_sie_indeksy";
    public static final String DOCUMENT_CLASS = "Klasa_dokumentow";
    public static final String CHOOSE_DOCUMENT_CLASS = "Wybierz_klase_dokumentow";
    public static final String CHOOSE_DOCUMENT_TEMPLATE = "Wybierz_szablon_dokumentow";
    public static final String DOCUMENT_UPLOAD_MESSAGE = "Trwa_przesylanie_dokumentu";
    public static final String DOCUMENTS_UPLOAD_MESSAGE = "Trwa_przesylanie_dokumentow";
    public static final String FORM_SAVED = "Formularz_zostal_zapisany";
    public static final String FORM_SAVING_ERROR = "Wystapil_blad_podczas_zapisywania_formularza";

    // Dynamic table actions
    public static final String ADD_ROW = "Dodaj_wiersz";
    public static final String INSERT_ROW = "Wstaw_wiersz";
    public static final String DELETE_ROW = "Usun_wiersz";
    public static final String COPY_ROW = "Kopiuj_wiersz";

    // DtButton error message
    public static final String DT_BUTTON_ERROR_MESSAGE = "Blad_wywolania_akcji_przycisku";

    // ActionAcceptButton error message
    public static final String ACTION_ACCEPT_BUTTON_ERROR_MESSAGE = "Blad_wywolania_akcji_przycisku";

    // GeneratePdfDocumentButton error message
    public static final String GENERATE_PDF_BUTTON_ERROR_MESSAGE = "Blad_wywolania_akcji_przycisku";

    public static final String INDEXES = "Indeksy";
    public static final String NO_INDEXES = "Brak_indeksow";
    public static final String UNSUPPORTED_INDEX_TYPE = "Niedozwolony_typ_indeksu";

    // DocumentsTable
    public static final String DOCUMENTS_TABLE_TITLE = "Dokumenty";
    public static final String DOCUMENTS_NAME_COLUMN = "Nazwa_dokumentu";
    /**
     * Holds the same value as DESCRIPTION_TAB_TITLE and DESCRIPTION, while
     * DOCUMENTS_DOCUMENT_CLASS_NAME_COLUMN below repeats DOCUMENT_CLASS and DOCUMENTS_NAME_COLUMN
     * repeats DOCUMENT_NAME.
     */
    public static final String DOCUMENTS_DESCRIPTION_COLUMN = "Opis";
    public static final String DOCUMENTS_DOCUMENT_CLASS_NAME_COLUMN = "Klasa_dokumentow";
    public static final String DOCUMENTS_DATE_COLUMN = "Data";
    public static final String DOCUMENTS_SIZE_COLUMN = "Rozmiar";
    public static final String DOCUMENTS_OWNER_COLUMN = "Wlasciciel";
    public static final String DOCUMENTS_INFO_COLUMN = "Inf";
    public static final String DOCUMENTS_ACTIONS_COLUMN = "Akcja";
    /**
     * Carries exactly the value of DOCUMENTS_ACTIONS_COLUMN above. It shares nothing with
     * SHOW_DOCUMENT, whose value is a different string.
     */
    public static final String SHOW_DOCUMENT_COLUMN = "Akcja";

    // Messages for empty tables
    public static final String COMMENTS_TABLE_EMPTY_TEXT = "Brak_komentarzy";
    /**
     * Same value as SEARCH_IN_ARCHIVE_TABLE_EMPTY_TEXT, so both of those empty-table texts stay
     * identical only while neither literal is edited.
     */
    public static final String DOCUMENTS_TABLE_EMPTY_TEXT = "Brak_dokumentow";
    public static final String HISTORY_TABLE_EMPTY_TEXT = "Brak_historii_procesu";

    // ResultTable
    public static final String CHOOSE_VALUE = "Wybierz_wartosc";
    public static final String NO_RESULTS = "Brak_danych";
    public static final String DISPLAY_MSG = "Wyswietlono_z";
    public static final String FIRST_PAGE = "Pierwsza_strona";
    public static final String PREVIOUS_PAGE = "Poprzednia_strona";
    public static final String PAGE = "Strona";
    public static final String OUT_OF = "z";
    public static final String NEXT_PAGE = "Nastepna_strona";
    public static final String LAST_PAGE = "Ostatnia_strona";
    public static final String REFRESH = "Odswiez";

    // DocumentInfo
    public static final String DOCUMENT_INFO = "Informacje_o_dokumencie";

    // DocumentSearch
    public static final String SEARCH = "Szukaj";
    public static final String FOUND_DOCUMENTS = "Znalezione_dokumenty";

    // ActionWidget
    public static final String DATA_VALIDATION_IN_PROGRESS = "Trwa_walidacja_danych";

    // UserFinder
    public static final String CHOOSE_USER = "Wybierz_uzytkownika";

    // Button
    public static final String ACTIVITY_ACCEPTANCE_IN_PROGRESS = "Trwa_akceptowanie_zadania";

    // Generic Validator
    public static final String IS_REQUIRED = "jest_wymagany";
    /**
     * Starts with a capital letter, while IS_REQUIRED just above starts in lower case. Values of
     * both shapes occur throughout the class, such as HAS_FAILED, IN_ROW and IS_EMPTY in lower
     * case.
     */
    public static final String VARIABLE_NAMED = "Indeks_o_nazwie";
    /**
     * The figure 4000 is written into the string itself, so no numeric limit anywhere in the code
     * is tied to this value. Changing the limit means editing this literal separately.
     */
    public static final String IS_TOO_LONG_EXCEEDS_LENGTH_LIMIT = "jest_za_dlugi__ma_wiecej_niz_4000_znakow_";
    public static final String DOES_NOT_FULFILL_REGEX = "ma_wartosc_nie_zgodna_z_szablonem";
    /**
     * Besides its leading Pole_ segment, the wording differs from DOES_NOT_FULFILL_REGEX:
     * niezgodna here against nie_zgodna there. Neither value can therefore be rebuilt from the
     * other by adding or stripping the prefix.
     */
    public static final String FIELD_DOES_NOT_FULFILL_REGEX = "Pole_ma_wartosc_niezgodna_z_szablonem";

    // ButtonGroup actions
    public static final String SHOW_DOCUMENT = "Pokaz_dokument";
    public static final String DETACH = "Odlacz";
    public static final String DOCUMENT_DETACHMENT_IN_PROGRESS = "Trwa_odlaczanie_dokumentu";

    // AttachDocument button
    public static final String DOCUMENT_ATTACHMENT_IN_PROGRESS = "Trwa_podlaczanie_dokumentu";
    public static final String DOCUMENT_ATTACHMENT_ERROR = "Wystapil_blad_podczas_podlaczania_dokumentu";

    //AttachDocument directive
    public static final String ATTACH = "attach";

    // AttachDocumentVersionButton button
    public static final String ATTACH_WITHOUT_RELOAD = "Dolacz_bez_przeladowania";

    // TextArea validator
    public static final String HAS_FORBIDDEN_CHARACTERS = "posiada_zabronione_znaki";
    /**
     * Equals "Pole_" followed by HAS_FORBIDDEN_CHARACTERS. The same relation holds for the
     * FIELD_MUST_CONTAIN_ INTEGER, FLOAT and DATE pairs further down, but every literal is written
     * out in full, so editing one side of a pair leaves its partner unchanged.
     */
    public static final String FIELD_HAS_FORBIDDEN_CHARACTERS = "Pole_posiada_zabronione_znaki";

    // ComboBox validator
    public static final String COMBO_BOX = "Lista_rozwijana";
    public static final String HAS_INVALID_VALUE = "posiada_nieprawidlowa_wartosc";

    public static final String IN_VARIABLE_SET = "w_tabelce_dynamicznej";
    public static final String IN_ROW = "w_wierszu";

    // ActionComboBox
    public static final String CANNOT_BE_VERIFIED_BECAUSE_OF_WRONG_VALUE_IN_FIELD = "nie_moze_zostac_zweryfikowana_z_powodu_blednej_wartosci_w_polu";

    // ActionFormValidation
    public static final String CHECK_FORM = "Sprawdz_formularz";
    public static final String USER_NOT_LOGGED = "Uzytkownik_nie_jest_zalogowany";

    // GeneratePdfDocument
    public static final String PDF_GENERATION_IN_PROGRESS = "Trwa_generowanie_dokumentu_pdf";

    // DocumentTemplates
    public static final String DOCUMENT_TEMPLATE = "Szablon_dokumentow";
    public static final String USE_DOCUMENT_TEMPLATE = "Uzyj_szablonu_dokumentow";

    public static final String CONFIRM = "Zatwierdz";

    public static final String REFRESH_DOCUMENTS_VIEW = "Odswiez_podglad_dokumentow";
    public static final String REFRESH_DOCUMENTS_VIEW_ERROR = "Wystapil_blad_podczas_odswiezania_podgladu_dokumentow";
    public static final String DOCUMENTS_UPLOAD_ERROR_MSG = "Wystapil_blad_podczas_przesylania_dokumentow";

    public static final String RESTORE_DEFAULT_VARIABLESET_CONFIG = "Przywroc_domyslne_ustawienia_tabeli";
    
    public static final String FORM_SAVING_IN_PROGRESS = "Trwa_zapisywanie_formularza";
    
    /**
     * Exactly "Pole_" plus MUST_CONTAIN_INTEGER_VALUE on the next line. For example, "Pole_" +
     * "musi_posiadac_wartosc_calkowita" gives this value character for character.
     */
    public static final String FIELD_MUST_CONTAIN_INTEGER_VALUE = "Pole_musi_posiadac_wartosc_calkowita";
    public static final String MUST_CONTAIN_INTEGER_VALUE = "musi_posiadac_wartosc_calkowita";
    
    public static final String FIELD_MUST_CONTAIN_FLOAT_VALUE = "Pole_musi_posiadac_wartosc_liczbowa";
    public static final String MUST_CONTAIN_FLOAT_VALUE = "musi_posiadac_wartosc_liczbowa";
    
    /**
     * Like INVALID_DATE_FORMAT, this value and its partner below end without naming any format, so
     * no pattern is stored in this class.
     */
    public static final String FIELD_MUST_CONTAIN_DATE_VALUE_IN_FORMAT = "Pole_musi_posiadac_wartosc_datowa_w_formacie";
    public static final String MUST_CONTAIN_DATE_VALUE_IN_FORMAT = "musi_posiadac_wartosc_datowa_w_formacie";
    
    public static final String FORM_VALIDATION_ERROR = "Wystapil_blad_walidacji_formularza";
    public static final String NO_VALIDATOR_FOUND = "Nie_znaleziono_walidatora";
    
    public static final String GENERATING_DOCUMENT_FROM_TEMPLATE_IN_PROGRESS = "Trwa_generowanie_dokumentu_z_szablonu";
    
    public static final String USER_AUTHORIZATION = "Autoryzacja_uzytkownika";
    public static final String USER = "Uzytkownik";
    public static final String PASSWORD = "Haslo";
    public static final String AUTHORIZE = "Autoryzuj";
    public static final String CANCEL = "Anuluj";
    public static final String AUTHORIZATION_FAILED = "Autoryzacja_zakonczona_niepomyslnie";
    
    //User table
    public static final String NAME = "Nazwa";
    public static final String FIRST_NAME = "Imie";
    public static final String LAST_NAME = "Nazwisko";
    public static final String USER_TABLE_EMPTY_TEXT = "Brak_uzytkownikow";
    public static final String USER_TABLE_RESULT_TABLE_ACTION_COLUMN = "Akcja";

    public static final String TYPE_PASSWORD = "Podaj_haslo";
    
    //Document Archive Tab
    public static final String ADD_FILE = "Dodaj_plik";
    public static final String CHECK_OUT = "Pobierz_do_zmiany";
    public static final String DOCUMENT_CHECKED_OUT = "Pobrano_dokument_do_zmiany";
    public static final String CHECK_IN = "Wyslij_zmiany";
    public static final String UNDO_CHECK_OUT = "Anuluj_zmiany";
    public static final String CHANGES_CANCELLED = "Anulowano_zmiany";
    public static final String SENDING_CHANGES = "Wysylanie_zmian";
    /**
     * The value differs from that of ADD_DOCUMENTS, not just in number, so the two constants
     * cannot stand in for each other.
     */
    public static final String ADD_DOCUMENT = "Dodaj_dokument";
    public static final String CHOOSE_FILE = "Wybierz_plik";
    /**
     * Same value as COMMENT_COMMENT_COLUMN in the comments table section, despite sitting among
     * the archive tab constants.
     */
    public static final String COMMENT = "Komentarz";
    public static final String SENDING_CHANGES_IN_PROGRESS = "Trwa_wysylanie_zmian";
    public static final String ERROR_WHILE_CHECKING_IN = "Wystapil_blad_podczas_wysylania_zmian";
    /**
     * Repeats DOCUMENTS_TABLE_EMPTY_TEXT; the two compare equal and, being interned constants,
     * share one String instance.
     */
    public static final String SEARCH_IN_ARCHIVE_TABLE_EMPTY_TEXT = "Brak_dokumentow";
    
    //Comments table
    public static final String COMMENT_REMOVED = "Komentarz_zostal_usuniety";
    public static final String VALIDATOR_RUNTIME_ERROR = "Blad_wykonania_walidatora";
    public static final String COMMENT_IS_EMPTY = "Komentarz_jest_pusty";
    public static final String DELETE_COMMENT_QUESTION = "Usunac_komentarz";
    public static final String YES = "Tak";
    public static final String NO = "Nie";
    
    public static final String GROUP_BY_THIS_FIELD = "Grupuj_po_polu";
    public static final String SHOW_IN_GROUPS = "Pokaz_w_grupach";
    public static final String SAVE = "Zapisz";

    //InsertRow button
    public static final String ROW_NUMBERED = "Wiersz_o_numerze";
    //InsertRow button
    public static final String IS_EMPTY = "jest_pusty";
    
    //Document tab, DocumentArchiveTab
    public static final String MAXIMIZE_TAB = "Maksymalizuj_zakladke";
    public static final String MINIMIZE_TAB = "Minimalizuj_zakladke";

    public static final String PIN_DOCUMENT_VIEW = "Wlacz_plywajacy_dokument";
    public static final String UNPIN_DOCUMENT_VIEW = "Wylacz_plywajacy_dokument";

    public static final String PRINT_BARCODE = "Drukuj_kod_kreskowy";

    // GetValuesByBarcodeButton
    public static final String AUTO_UPDATE_ERROR = "Blad_autouzupelnienia";

    // Form base common messages
    public static final String FORM_ACTION_IN_PROGRESS = "Trwa_wykonywanie_akcji_formularza";

    public static final String REDIRECTION_IN_PROGRESS = "Trwa_przekierowanie";
    public static final String SETTING_VALUE_OF_FIELD = "Ustawienie_wartosci_pola";
    public static final String HAS_FAILED = "nie_powiodlo_sie";

    // VariablesValuesGrouppedAction
    public static final String ACTIVITY_VARIABLES_VALUES_HEADER = "Formularz_zadania";

    public static final String NO_DOCUMENT_ATTACHED_TO_DOCUMENT_CLASS = "Nie_podlaczono_dokumentu_do_klasy_dokumentow";

    public static final String AUTO_SIZE_COLUMNS_WIDTH = "Dopasuj_automatycznie_szerokosc_kolumn";

    public static final String OPERATION_IN_PROGRESS = "Trwa_wykonywanie_operacji";

    public static final String FILTERS = "Filtry";

    public static final String NO_FUNCTION_FOUND = "Nie_znaleziono_funkcji";

    public static final String NO_DOCUMENT_CLASS_CHOSEN = "Nie_wybrano_klasy_dokumentow";

    public static final String INDEXES_BUILDING_IN_PROGRESS = "Trwa_budowanie_indeksow";

    public static final String INCORRECT_LABEL_PATH = "Niepoprawna_sciezka_do_etykiety";

    public static final String ACTIVITY_ACCEPTANCE_ERROR = "Wystapil_blad_podczas_akceptacji_zadania";

    public static final String NO_VARIABLES_SETTER_FOUND = "Nie_znaleziono_klasy_uzupelniajacej_zmienne";
    public static final String VARIABLES_SETTER_RUNTIME_ERROR = "Blad_wykonania_klasy_uzupelniajacej_zmienne";

    public static final String ORDINAL = "Lp";

    // Editable comment
    public static final String EDITED_COMMENT_TEXT = "Pole_komentarza_jest_niepuste_dodac_komentarz_przed_akceptacja_zadania";

    public static final String HIDE_SYSTEM_TASKS = "Ukryj_zadania_systemowe";
    public static final String SHOW_SYSTEM_TASKS = "Pokaz_zadania_systemowe";

    // Table
    public static final String MAXIMIZE_TABLE = "Maksymalizuj_tabele";
    public static final String MINIMIZE_TABLE = "Minimalizuj_tabele";

    public static final String ACCEPTANCE_SUCCESS = "Akceptacja_zakonczona_sukcesem";

    public static final String SAVE_DATA_SET = "Zapisz_zestaw_danych";
    public static final String DATA_SET_WIZARD = "Kreator_zestawu_danych";
    public static final String DESCRIPTION = "Opis";
    public static final String DATA_SET_SAVING_MESSAGE = "Trwa_zapisywanie_zestawu_danych";
    public static final String DATA_SET_SAVE_SUCCESS_MESSAGE = "Zestaw_danych_zostal_zapisany";
    public static final String DEFAULT = "Domyslny";

    public static final String PWE_NOT_AVAILABLE = "Edytor_procesow_jest_niedostepny";

    /**
     * Unlike its neighbours, this value uses dot-separated segments in mixed case rather than an
     * underscore-joined phrase, so it does not follow the pattern the other values share.
     */
    public static final String TOGGLE_TABLE = "VariableSet.tooltip.toggle";
    
    public static final String GO_TO_EDIT_MODE = "Przejdz_do_trybu_edycji";

    public static final String TRANSFER = "Przejscie";
    
    public static final String RECEIVED_FILE = "Odebrany_plik";
    
    public static final String SEVER_PARAMETERS_TOO_LOW = "Parametry_serwera_zbyt_niskie";
    public static final String MISSING_PARAMETERS = "Brak_parametrow";
    
    /**
     * Same value as DOCUMENTS_NAME_COLUMN, and DOCUMENT_DESCRIPTION on the next line differs from
     * DOCUMENTS_DESCRIPTION_COLUMN.
     */
    public static final String DOCUMENT_NAME="Nazwa_dokumentu";
    public static final String DOCUMENT_DESCRIPTION="Opis_dokumentu";
    /**
     * Its words differ from the wording used by the values around it, while keeping the same
     * underscore-joined form.
     */
    public static final String ACTIVITY_DOES_NOT_CONTAIN_VARIABLE = "Activity_does_not_contain_variable";
    
    public static final String NO_HISTORY_COMMENTS_RIGHT_ERROR = "Brak_uprawnien_do_komentowania_zadan";

    public static final String EXPAND_GROUPS = "Rozwin_grupy";
    public static final String COLLAPSE_GROUPS = "Zwin_grupy";
    
    /**
     * Empty private constructor. Together with the final modifier it ensures that the class is
     * only ever used through its static fields, since no code outside the class can call it.
     */
    private BundleKey() {
    }
}
