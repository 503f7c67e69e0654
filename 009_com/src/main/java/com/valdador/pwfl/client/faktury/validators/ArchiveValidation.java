/*
 * Validates the form submitted with the archive action by adding field and global errors to the
 * passed ValidationErrors rather than throwing. validate stores the errors object and the form
 * variables in instance fields, then picks checks by whether ClientTools reports that the company
 * from the first custom parameter uses CHG. That branch checks the small-taxpayer currency, the
 * items table, the forwarders table, the original document and the required fields; the other
 * branch checks only the original document and the numbering template. Any exception from a check
 * becomes one global error and is logged.
 */
package com.valdador.pwfl.client.faktury.validators;

import com.valdador.pwfl.client.faktury.IdFaktury;
import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.client.tools.ClientTools;
import com.valdador.pwfl.client.validators.ClientTableValidator;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator(description="Walidacja wymagalności pól przycisku archiwizacji"
			   , parameters = {"Symbol spółki"})
public class ArchiveValidation implements CustomValdadorFormValidator{

	private static Logger log = Logger.getLogger(ArchiveValidation.class);
	// Both fields are set at the start of each validate call, and every helper reads them, so
	// helpers only work after validate has assigned them.
	private ValidationErrors validationErrorsGlob;
	private Map<String,String> mFormValues;

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
		this.validationErrorsGlob = validationErrors;
		mFormValues = customActivityForm.getVariables();
		try{
			// A missing first parameter throws ArrayIndexOutOfBoundsException, which the catch
			// below reports as a global error.
			String companySymbol = customParameters[0].getValue();
		    if(ClientTools.companyUseCHG(companySymbol)){
		    	sprawdzMalyPodatnik();
		    	sprawdzTabelePozycji();
		    	sprawdzTabeleSpedytorow();
		    	sprawdzDokumentPierwotny();
		    	sprawdzPola();
		    }else{
		    	sprawdzDokumentPierwotny();
		    	sprawdzSzablonNumeracji();
		    }
		}catch(Exception ex){
			validationErrors.addGlobalError("Wystapił błąd walidacji: " + ex.getMessage());
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Sprawdza czy wypelnione jest pole: <b>Szablon numeracji</b>
	 */
	private void sprawdzSzablonNumeracji(){
		String szablonNumeracji = mFormValues.get("szablon_numeracji");

		if(StringUtils.isBlank(szablonNumeracji)){
			validationErrorsGlob.addFormFieldError("szablon_numeracji", "To pole jest wymagane.");
			validationErrorsGlob.addGlobalError("Pole <b>Szablon numeracji</b> nie może być puste.");
		}
	}

	/**
	 * Sprawdza czy pola: <b>Dział</b>, <b>Kod kontrahenta AS</b>, <b>Kod kraju</b> && <b>Konto bankowe</b> są uzupełnione
	 */
	private void sprawdzPola(){
		String dzial = mFormValues.get("dzial");
		if(StringUtils.isBlank(dzial)){
			validationErrorsGlob.addFormFieldError("dzial", "To pole jest wymagane.");
			validationErrorsGlob.addGlobalError("Pole <b>Dział</b> nie może być puste.");
		}

		String kod_kontrahenta_as = mFormValues.get("kod_kontrahenta_as");
		// The contractor code and the country code get only a global error, with no field error,
		// and the message asks the user to choose another contractor.
		if(StringUtils.isBlank(kod_kontrahenta_as)){
			validationErrorsGlob.addGlobalError("Pole <b>Kod kontrahenta AS</b> nie może być puste. Proszę wybrać innego kontrahenta.");
		}

		String kod_kraju = mFormValues.get("kod_kraju");
		if(StringUtils.isBlank(kod_kraju)){
			validationErrorsGlob.addGlobalError("Pole <b>Kod kraju</b> nie może być puste. Proszę wybrać innego kontrahenta.");
		}

		String konto_bankowe = mFormValues.get("konto_bankowe");
		if(StringUtils.isBlank(konto_bankowe)){
			validationErrorsGlob.addGlobalError("Pole <b>Konto bankowe</b> nie może być puste.");
			validationErrorsGlob.addFormFieldError("konto_bankowe", "To pole jest wymagane.");
		}
	}

	/**
	 * Sprawdza czy pola <b>Numer dokumentu pierwotnego</b> oraz <b>Data dokumentu pierwotnego</b> są wypelnione
	 */
	private void sprawdzDokumentPierwotny(){
		String nrDokumentuPierwotnego = mFormValues.get("numer_faktury_korygowanej");
		String dataDokumentuPierwotnego = mFormValues.get("data_faktury_korygowane");
		log.debug("nrDokumentuPierwotnego: " + nrDokumentuPierwotnego + ", dataDokumentuPierwotnego: " + dataDokumentuPierwotnego);
		// Both fields are required only for a correction document, and each blank one gets its own
		// global and field error.
		if(isCorrectionDoc() && StringUtils.isBlank(nrDokumentuPierwotnego)){
			validationErrorsGlob.addGlobalError("Pole <b>Nr faktury korygowanej</b> nie może być puste.");
			validationErrorsGlob.addFormFieldError("numer_faktury_korygowanej", "To pole jest wymagane.");
		}
		if(isCorrectionDoc() && StringUtils.isBlank(dataDokumentuPierwotnego)){
			validationErrorsGlob.addGlobalError("Pole <b>Data faktury korygowanej</b> nie może być puste.");
			validationErrorsGlob.addFormFieldError("data_faktury_korygowane", "To pole jest wymagane.");
		}
	}

	/**
	 * Sprawdza tabele <b>Tabela spedytorów</b>
	 */
	private void sprawdzTabeleSpedytorow(){
		String err_message = "W tabeli o nazwie <b>Tabela spedytorów</b> nie wszystkie wymagane pola zostały uzupełnione";
		ClientTableValidator ctv = new ClientTableValidator(mFormValues, "forwarding_agents_table", err_message, IdFaktury.SPEDYTOR_DECREE_IDS);
		ctv.validate(validationErrorsGlob);
	}

	/**
	 * Sprawdza tabelę <b>Pozycje</b>
	 */
	private void sprawdzTabelePozycji(){
		String err_message = "W tabeli o nazwie <b>Pozycje</b> nie wszystkie wymagane pola zostały uzupełnione";
		String err_message_empty = "Tabela o nazwie <b>Pozycje</b> jest pusta.";
		// Items are checked only for the categories accepted by checkDocCategory. An empty table
		// gets just the empty message, and duplicate VAT rates are checked only when rows exist.
		if(checkDocCategory()){
			if(isTableEmpty(IdFaktury.VAT_POSITIONS_DECREE_IDS)){
				validationErrorsGlob.addGlobalError(err_message_empty);
			}else{
				ClientTableValidator ctv = new ClientTableValidator(mFormValues, "vat_table", err_message, IdFaktury.VAT_POSITIONS_DECREE_IDS);
				ctv.validate(validationErrorsGlob);
				sprawdzStawkiVAT();
			}

		}

	}

	/**
	 * Sprawdza czy wybrana kategoria dokumentu jest <b>Dokument kosztowy, korygujący</b> lub <b>Faktura zbiorcza</b>
	 */
	private boolean checkDocCategory(){
		String kategoriaDokumentu = mFormValues.get("Rodzaj_dokumentu");
		log.debug("kategoriaDokumentu: " + kategoriaDokumentu);
		// The first two categories must match exactly, while any value containing "Faktura
		// zbiorcza" passes; a missing category throws NullPointerException, which validate
		// reports.
		if(kategoriaDokumentu.equals("Dokument kosztowy") ||
				kategoriaDokumentu.equals("Dokument korygujący") ||
					kategoriaDokumentu.contains("Faktura zbiorcza")){
			return true;
		}
		return false;
	}

	/**
	 * Sprawdza czy kategoria dokumentu jest <b>Dokument korygujący</b>
	 */
	private boolean isCorrectionDoc(){
		String kategoriaDokumentu = mFormValues.get("Rodzaj_dokumentu");
		if(kategoriaDokumentu.equals("Dokument korygujący")){
			return true;
		}
		return false;
	}

	/**
	 * Sprawdza czy stawki VAT w tabeli <b>Pozycje</b> się nie powtarzają
	 */
	private void sprawdzStawkiVAT(){
		Set<String> vat = new HashSet<String>();
		// The second id in VAT_POSITIONS_DECREE_IDS names the form variable that holds the whole
		// VAT rate column as semicolon-separated text.
		String kolumnStawkiVAT = mFormValues.get(IdFaktury.VAT_POSITIONS_DECREE_IDS[1]);
		String[] stawkiVAT = kolumnStawkiVAT.split(";");
		for(int i = 0; i < stawkiVAT.length; i ++){
			if(!stawkiVAT[i].isEmpty()){
				// Empty cells are ignored, and one error is added for each repeated cell:
				// "23;8;23" gives one error and "23;23;23" gives two.
				if(!vat.add(stawkiVAT[i])){
					validationErrorsGlob.addGlobalError("W tabeli <b>Pozycje</b> znaleziono powtarzające się <b>Stawki VAT</b>.");
				}
			}
		}
	}

	/**
	 * Sprawdza czy pole <b>Mały podatnik</b> jest zaznaczone kod waluty jest ustawiny na <b>PLN</b>
	 */
	private void sprawdzMalyPodatnik(){
		// parseBoolean is true only for "true" in any letter case, so a missing value counts as
		// not a small taxpayer; a checked box with no currency code throws, and validate reports
		// it.
		boolean isMalyPodatnik = Boolean.parseBoolean(mFormValues.get("maly_podatnik"));
		String kodWaluty = mFormValues.get("kod_waluty");
		log.debug("isMalyPodatnik: " + isMalyPodatnik + ", kodWaluty: " + kodWaluty);
		if(isMalyPodatnik && !kodWaluty.equals("PLN")){
			validationErrorsGlob.addGlobalError("Kod waluty nie może być inny niż <b>PLN</b> w przypadku gdy pole <b>Mały podatnik</b> jest zaznaczone.");
		}
	}

	/**
	 * Sprawdza czy tabela jest pusta
	 */
	private boolean isTableEmpty(String[] columnIds){
		List<Map<String, String>> rows = ClientParserTools.convertFromMapStringToListOfMaps(mFormValues, columnIds);
		// Emptiness is judged by the rows that ClientParserTools builds from the given column ids.
		if(rows.size() == 0){
			return true;
		}
		return false;
	}

}
