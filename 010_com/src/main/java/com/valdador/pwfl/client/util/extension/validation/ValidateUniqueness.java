/*
 * Rejects a form when other processes of the same definition already hold the current form's
 * values for a chosen set of variables. validate reads three parameters: a JSON array of input
 * variable ids, a JSON array of output variable ids and an alert template. It searches for
 * processes whose indexes match every input variable's current value and skips the form's own
 * process. Each remaining match becomes an alert, with the @id@ placeholders filled from that
 * process's index values. Distinct alerts become global errors, and any failure becomes a single
 * error instead.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.search.GroupIndexFilter;
import com.valdador.pwfl.workflow.process.search.IndexFilter;
import com.valdador.pwfl.workflow.process.search.SimpleIndexFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

@CustomValidator(
        description = "Walidator, który przyjmuje listę identyfikatorów zmiennych i sprawdza, czy w systemie istnieją już procesy przechowujące te same wartości dla podanych zmiennych. Przykładowy alert: 'Faktura posiadająca @var@ = @val@ istnieje już w systemie. Nie można kontynuować.', gdzie @var@ odpowiada identyfikatorowi zmiennej, którą sprawdzamy, a @val@ jest zastępowane przez wartość przechowywaną przez tę zmienną.",
        parameters = {"Zmienne wejściowe", "Zmienne wyjściowe", "Komunikat"}
)
public class ValidateUniqueness implements CustomValdadorFormValidator
{
  private static Logger log = Logger.getLogger(ValidateUniqueness.class);	

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        log.info("Validating ValidateVariablesReq");
                ProcessFinder processFinder = FinderFactory.getProcessFinder();
                String processDefId = customActivityForm.getProcessDefId();
                Map<String, String> context = customActivityForm.getVariables();
                // Parameter order is fixed: index 0 holds the input ids, index 1 the output ids
                // and index 2 the alert text.
                String varInJson = customParameters[0].getValue();
                String varOutJson = customParameters[1].getValue();
                
                // Every "|" becomes ",", so a list written as ["nip"|"numer"] parses as the array
                // ["nip","numer"]. This also rewrites any "|" inside an id.
                varInJson = varInJson.replaceAll("[|]", ",");
                varOutJson = varOutJson.replaceAll("[|]", ",");
               
                JsonFactory factory = new JsonFactory();
                ObjectMapper mapper = new ObjectMapper(factory);
                try 
                {
                    String[] inputParams = mapper.readValue(varInJson, new TypeReference<String[]>(){});
                    String[]  outputParams = mapper.readValue(varOutJson, new TypeReference<String[]>(){});
                    
                    String alert = customParameters[2].getValue();

                    Map<String, Object> indexes = new HashMap<>();
                    List<IndexFilter> filters = new ArrayList<>();
                    // One AND group holds a LIKE filter per input variable, each paired with the
                    // form's current value, so a process matches only when all input values agree.
                    // With an empty input array the group has no filters.
                    GroupIndexFilter gif = new GroupIndexFilter(LogicOperator.AND);
                    for(String var : inputParams)
                    {
                      indexes.put(var, context.get(var));
                      gif.addFilter(new SimpleIndexFilter(var, context.get(var), FilterOperator.LIKE));
                    }
                    
                    filters.add(gif);   

                    List<Process> processes = processFinder.findByIndexes(processDefId  , filters);
                    Set<String> alerts = new HashSet<>();
                    for(Process process : processes)
                    {
                      // The form's own process carries the same values and would always match, so
                      // it is excluded by comparing process ids.
                      if(process.getProcessId().compareTo(customActivityForm.getProcessId())!=0)
                      {
                        String newAlert = alert;
                        for(String var : inputParams)
                        {
                          // Every occurrence of "@id@" in the alert is replaced, first for input
                          // ids and then for output ids, using the matched process's index value.
                          // quoteReplacement keeps any "$" or "\" in stored values literal.
                          newAlert = newAlert.replaceAll("(@" + var + "@)", Matcher.quoteReplacement(process.getIndexValue(var).toString()));
                        }
                        for(String var : outputParams)
                        {
                          newAlert = newAlert.replaceAll("(@" + var + "@)", Matcher.quoteReplacement(process.getIndexValue(var).toString()));
                        }
                        // A set is used, so several matching processes that produce identical text
                        // yield one error.
                        alerts.add(newAlert);                    
                      }
                    }  
                    
                    for(String uniqueAlert : alerts)
                    {
                      validationErrors.addGlobalError( uniqueAlert);
                    }
                }
                catch (Exception e) 
                {
                   // JSON parse errors, search failures and substitution errors all end here. The
                   // exception is logged and its localized message is reported as one global
                   // error, so the form fails validation instead of the call throwing.
                   log.error(e.getMessage(),e);
                   validationErrors.addGlobalError("Error in ValidateForbiddenValue:"+e.getLocalizedMessage());
                }
    }
    
}
