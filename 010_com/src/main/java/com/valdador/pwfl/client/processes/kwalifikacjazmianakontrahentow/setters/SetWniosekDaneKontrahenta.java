/*
 * Sets process variables when an application to qualify or change contractor data is registered.
 * For any application type other than "Nowy dostawca", it asks ContractorData.getModifiedPositions
 * for a text of changed fields. It sets the non-sensitive or sensitive change flag to "Tak" when
 * that text names a field from the matching list, then stores the text. For a new supplier, both
 * flags are "Nie" and the positions are empty. The map from getProcessContext is changed in place
 * and returned, or null is returned when the contractor is not found or nothing changed.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.setters;

import com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.ContractorData;
import com.valdador.pwfl.client.util.extension.exceptions.NotFoundProviderException;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

import org.apache.log4j.Logger;

@Setter(description = "Klasa ustawiająca zmienne podczas rejestracji wniosku (Proces kwalifikowania/zmiany danych kontrahentów)")
public class SetWniosekDaneKontrahenta implements VariablesSetter {
    
    private static Logger log = Logger.getLogger(SetWniosekDaneKontrahenta.class);
    
    @Override
    public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters) {      
        
        Map<String, Object> variablesMap = acceptanceActivityForm.getProcessContext();
        
        String sApplicationType = (String) variablesMap.get("rodzaj_wniosku");

        // Only the exact text "Nowy dostawca" counts as a new supplier; any other type is treated
        // as a change to an existing contractor.
        if (!sApplicationType.equals("Nowy dostawca")) {

            String sContractorNr = (String) variablesMap.get("nr_kontrahenta_movex");
            String sModifiedPositions = "";

            try {

                // ValidateWniosekDaneKontrahenta makes the same call with the same arguments, so
                // the validator and this setter judge changes alike.
                sModifiedPositions = ContractorData.getModifiedPositions(sContractorNr, "1", variablesMap);

            } catch (NotFoundProviderException e) {
                log.error(e.getMessage(),e);
                // A contractor that cannot be found is logged, and null is returned instead of the
                // map.
                return null;
            }

            // The names are matched as substrings of the lower-cased positions text. For example,
            // a text containing "NIP" becomes "nip" and sets the non-sensitive flag.
            String[] insensitiveData = new String[]{"nazwa_firmy", "ulica",
                "miejscowosc",
                "kod_pocztowy",
                "kraj",
                "nip",
                "osoba_umowy",
                "telefon_stacjonarny_umowy",
                "email_umowy",
                "telefon_komorkowy_umowy",
                "osoba_zamowien",
                "telefon_stacjonarny_zamowienia",
                "email_zamowienia",
                "telefon_komorkowy_zamowienia",
                "osoba_finanse",
                "telefon_stacjonarny_finanse",
                "email_finanse",
                "telefon_komorkowy_finanse",
                "nr_telefonu",
                "nr_fax",
                "obszar_zakupow",
                "termin_platnosci",
                "formula_dostawy",
                "sposob_dostawy"};

            String[] sensitiveData = new String[]{"waluta",
                "osoba_odpowiedzialna_przetarg",
                "osoba_odpowiedzialna_m3",
                "skrocona_nazwa",
                "typ_kursu_waluty",
                "metoda_platnosci"};

            // The loop stops at the first hit. These loops only ever write "Tak"; when nothing
            // matches, the flag keeps whatever value the context already held.
            for (String position : insensitiveData) {
                if (sModifiedPositions.toLowerCase().contains(position)) {
                    variablesMap.put("zmodyfikowano_dane_niewrazliwe", "Tak");
                    break;
                }
            }

            for (String position : sensitiveData) {
                if (sModifiedPositions.toLowerCase().contains(position)) {
                    variablesMap.put("zmodyfikowano_dane_wrazliwe", "Tak");
                    break;
                }
            }

            // This is stored before the empty check, so the context map already holds it even when
            // null is returned below.
            variablesMap.put("zmodyfikowane_pozycje", sModifiedPositions);

            if (sModifiedPositions.isEmpty()) {
                
                log.warn("Nie dokonano żadnych zmian w danych kontrahenta, które należałoby przenieść do systemu Movex.");
                
                // An empty text contains no field name, so neither flag was set above before null
                // is returned.
                return null;
            }
        } else {
            variablesMap.put("zmodyfikowano_dane_niewrazliwe", "Nie");
            variablesMap.put("zmodyfikowano_dane_wrazliwe", "Nie");
            variablesMap.put("zmodyfikowane_pozycje", "");
        }
        
        return variablesMap;
    }
    
}
