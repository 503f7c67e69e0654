/*
 * Checks that the registration number entered on the form exists in the vehicle index table, but
 * only when there is mileage to settle. A parameterised SQL lookup runs through the shared finder
 * and keeps the matched number. Two global error messages are added when nothing matched.
 */
package com.valdador.client.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

@CustomValidator(description = "Walidacja: sprawdza czy nr rejestracyjny "
		+ "jest zarejestrowany w procesie zarządzania danymi pojazdów",
		parameters = { "Nr rejestracyjny","Ilość km. do rozliczenia"})
public class VNrRejestracyjny implements CustomValdadorFormValidator {

	public static Logger log = Logger.getLogger(VNrRejestracyjny.class);
	public static SQLFinder finder = FinderFactory.getSQLFinder();
	
	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.info("*** Validating VNrRejestracyjny ***");
		
		String sNrRejestracyjny = customParameters[0].getValue();
		String sIloscKmDoRozliczenia = customParameters[1].getValue();
		
		SQLBuilder builderNr = new SQLBuilder();
		// The number is bound as a named parameter rather than concatenated, and the scalar alias
		// lets the finder return each row as a map keyed by that alias.
		builderNr.setQuery("SELECT nr_rejestracyjny sNrZBazy FROM pm_idx_pr_zm_poj where nr_rejestracyjny=:textcol");
		builderNr.setParameter("textcol", sNrRejestracyjny);
		builderNr.addScalar("sNrZBazy", StandardBasicTypes.STRING);
		
		List<Map<String, Object>> dataNr =finder.find(builderNr);
		
		String sNrRejestracyjnyZBazy = "";
		// If several rows match, the last row's value is kept. With no rows the string stays
		// empty, which the check below treats as not found.
		for (Map<String, Object> sNr : dataNr) {
			sNrRejestracyjnyZBazy = (String) sNr.get("sNrZBazy");
		}
		
		log.debug("sNrRejestracyjnyZBazy: "+sNrRejestracyjnyZBazy);

		// The mileage is compared as text: exactly "0.0" skips the check, while "0" or "0.00" do
		// not, so an unknown number with those values still produces errors.
		if( !sIloscKmDoRozliczenia.equals("0.0")
				&& ( sNrRejestracyjnyZBazy.equals("") || sNrRejestracyjnyZBazy.isEmpty() ) ) {
			validationErrors.addGlobalError("Samochód o nr rejestracyjnym "+sNrRejestracyjny+" nie został odnaleziony w bazie.");
			validationErrors.addGlobalError("Proszę podać poprawny nr rejestracyjny w Module rozliczenia delegacji.");
		}
	}
}
