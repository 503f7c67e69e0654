/*
 * Reports a global error for each blank variable among its parameters. Parameter 0 is the message
 * prefix, and parameters 1 onward are checked in order. Each blank one adds the prefix followed by
 * the variable's localized data field name. That name is looked up from a key built from the
 * form's package, its process definition and the parameter id.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja wypełnienia listy zmiennych", parameters = {"Komunikat", "Nazwa zmiennej 1", "Nazwa zmiennej 2", "Nazwa zmiennej 3", "Nazwa zmiennej 4", "Nazwa zmiennej 5"})
public class ValidateVariablesReq implements CustomValdadorFormValidator
{
  private static Logger log = Logger.getLogger(ValidateVariablesReq.class);	

  @Override
  public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters)
  {
    log.info("Validating ValidateVariablesReq");
    I18Nxpdl i18Xpdl = new I18Nxpdl();
    
    String message = customParameters[0].getValue();
    for(int i = 1; i < customParameters.length; ++i)
    {
      String value = customParameters[i].getValue();
      // A value equal to the text null or "" (two quote characters), ignoring case, ends the scan,
      // so parameters after it are not checked.
      if((value.compareToIgnoreCase("null") == 0) || (value.compareToIgnoreCase("\"\"") == 0))
        break;
      if(StringUtils.isBlank(value))
      {
        String key = XpdlKey.forPackage(customActivityForm.getPackageId()).forProcess(customActivityForm.getProcessDefId()).
          forDataField(customParameters[i].getId()).getKey();
        String name = i18Xpdl.getString(key);
        validationErrors.addGlobalError(message + " " + name);
      }
    }
  }
}
