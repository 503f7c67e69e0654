/*
 * Copies the raw fileId value into a one-entry map under FILE_ID; a missing key still adds the
 * entry, with a null value.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FileActionsFormatter extends Formatter{

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> map) {
        String fileId = map.get("fileId");
        LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
        formattedMap.put(AuditParamsNames.FILE_ID.toString(), fileId);
        return formattedMap;
    }
}
