/*
 * Checks that the amounts in one column of a dynamic table add up to a header amount on the form.
 * The header value and the column text are read by field id, first from the form's submitted
 * variables and, when the form has no entry, from the process context. The column is summed in
 * whole hundredths and compared exactly with the header; on mismatch the error is attached to row
 * 0 of the table named by the first parameter's value, at the column's field.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja tabelki dynamicznej", parameters = {"Nazwa tabeli", "Kwota z formularza", "Kwota z tabelki", "Komunikat"})
public class ValidateMatchingHeaderTable implements CustomValdadorFormValidator{

	private static Logger log = Logger.getLogger(ValidateMatchingHeaderTable.class);
	 
		@Override
		public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters){

			// The header amount is not rounded, so 100.004 against a column totalling 100.00
			// counts as a mismatch.
			double kwNetto = getValueDbl(customActivityForm, customParameters[1].getId());
			double dKwDekretu = sumaKolumny(customActivityForm, customParameters[2].getId());
		
			if(kwNetto != dKwDekretu){
			
				String message = "Proszę rozpisać całą kwotę faktury w tabeli.";
				// The fourth parameter is optional; when it is absent or blank the built-in
				// message is used.
				if(customParameters.length>3 && StringUtils.isNotBlank(customParameters[3].getValue()) ){
					message = customParameters[3].getValue();
				}
				validationErrors.addVariableSetFieldError(customParameters[0].getValue(), 0, customParameters[2].getId(), message);
			}
		}
		
		private double sumaKolumny(CustomActivityForm caf, String idx){
			log.debug("sumaKolumny");
			String value;
			value = getValueStr(caf, idx);
			if(value != null && value.length() > 0){
				double result = 0;
				// Column text holds one value per row separated by ';', with ',' or '.' as decimal
				// mark, and empty entries are skipped; "10,50;4.25;" gives 1050 + 425 = 1475
				// hundredths, returned as 14.75.
				String[] split = value.split(";");
				long suma = 0;
				for (String i : split) {
					if (!i.equals(""))
						suma += Math.round(Double.parseDouble(i.replace(",", ".")) * 100);
				}
				result = suma / 100d;

				return result;
			}
			// Null or empty column text counts as a total of 0.0.
			return 0.0;
		}
		
		private static String getValueStr(CustomActivityForm caf, String idx) {

			String value = null;
			log.debug("Pobieranie zmiennej o id: " + idx);
			// A value present in the submitted variables wins; only a null falls back to the
			// process context, where the entry is cast to String.
			value = caf.getVariables().get(idx);
			if(value == null) {
				log.debug("Pole bylo nieedytowalne na zadaniu");
				ProcessService ps = ServiceFactory.getProcessService();
				Map<String , Object> ctx = ps.getProcessContext(caf.getProcessId());
				value = (String) ctx.get(idx);
			}
			log.debug("Zwracana wartosc dla id: " + idx + ", wartosc: " + value);
			return value;
		}
		
		private static Double getValueDbl(CustomActivityForm caf, String idx) {

			Double value = null;
			log.debug("Pobieranie zmiennej o id: " + idx);
			String value_str = caf.getVariables().get(idx);
			if(value_str != null) {
				// Blank text counts as 0.0; otherwise a comma decimal mark is accepted, so
				// "1234,56" parses as 1234.56.
				value = StringUtils.isBlank(value_str) ? 0.0 : Double.parseDouble(value_str.replace(",", "."));
			} else {
				log.debug("Pole bylo nieedytowalne na zadaniu, pobierane z ctx mapy");
				ProcessService ps = ServiceFactory.getProcessService();
				Map<String , Object> ctx = ps.getProcessContext(caf.getProcessId());
				// A value taken from the process context must already be a Double; it is cast, not
				// parsed.
				value = (Double) ctx.get(idx);
			}
			log.debug("Zwracana wartosc dla id: " + idx + ", wartosc: " + value);
			return value;
		}
}
