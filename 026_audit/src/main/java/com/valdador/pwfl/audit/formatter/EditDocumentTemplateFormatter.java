/*
 * Turns a raw audit entry for an edited document template into an ordered display map of process
 * name, template name and template path. The process name comes from the inherited getProcessName,
 * which is given a message source bound to the current request locale. The name and path each pass
 * through getFormattedEditValue, which renders an old;new pair with an arrow. Any exception is
 * logged and yields an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class EditDocumentTemplateFormatter extends Formatter {
   
    private final String processDefIdKey = "processId";
    private final String templateNameKey = "templateName";
    private final String templatePathKey = "templatePath";
    
    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> map) {
        try {
            
        String processDefId = map.get(processDefIdKey);   
            
        Locale locale = LocaleContextHolder.getLocale();
        I18Nxpdl xpdl = new I18Nxpdl(locale);
            
        LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
        formattedMap.put(AuditParamsNames.PROCESS_NAME.toString(), getProcessName(processDefId, xpdl));
        formattedMap.put(AuditParamsNames.DOCUMENT_TEMPLATE_NAME.toString(), getFormattedEditValue(map.get(templateNameKey)));
        formattedMap.put(AuditParamsNames.DOCUMENT_TEMPLATE_PATH.toString(), getFormattedEditValue(map.get(templatePathKey)));
        
        return formattedMap;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new LinkedHashMap<>();
        }
    }
    
    /**
     * A null input gives "" and text without a semicolon is returned unchanged.
     */
    private String getFormattedEditValue(String semicolonSeperatedValues) {
       if (semicolonSeperatedValues != null) {
           // Limit -1 keeps trailing empty parts, so "a;" splits into ["a", ""] and renders "a >
           // ", while "a;b;c" renders "a > b" and drops the rest.
           if (semicolonSeperatedValues.split(";", -1).length > 1) {
               String[] documentTemplateNames = semicolonSeperatedValues.split(";", -1);
               return documentTemplateNames[0] + " > " + documentTemplateNames[1];
           } else {
               return semicolonSeperatedValues;
           }
       } else {
           return "";
       }
    }
    
}
