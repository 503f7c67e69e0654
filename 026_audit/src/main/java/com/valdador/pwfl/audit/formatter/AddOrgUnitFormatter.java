/*
 * Turns the raw changes recorded when an organisational unit is added into an ordered map of audit
 * parameters. format reads seven fixed keys and copies the id, symbol, higher-unit and director
 * values unchanged. It passes the unit name, the higher unit's name and the director's name
 * through inherited helpers, together with an I18NCustom built from the current request.
 */
package com.valdador.pwfl.audit.formatter;

import com.talrarex.i18n.I18NCustom;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.web.util.SessionUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AddOrgUnitFormatter extends Formatter {

    /**
     * Lookup keys into the incoming changes map; a key missing from the map yields null, which is
     * stored as that parameter's value.
     */
    private final String orgUnitIdKey = "orgUnitId";
    private final String orgUnitNameKey = "orgUnitName";
    private final String orgUnitSymbolKey = "orgUnitSymbol";
    private final String orgUnitHigherOrgUnitKey = "orgUnitHigherOrgUnit";
    private final String orgUnitHigherOrgUnitNameKey = "orgUnitHigherOrgUnitName";
    private final String orgUnitDirectorKey = "orgUnitDirector";
    private final String orgUnitDirectorNameKey = "orgUnitDirectorName";

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> changes) {
        try {
            String orgUnitId = changes.get(orgUnitIdKey);
            String orgUnitName = changes.get(orgUnitNameKey);
            String orgUnitSymbol = changes.get(orgUnitSymbolKey);
            String orgUnitHigherOrgUnit = changes.get(orgUnitHigherOrgUnitKey);
            String orgUnitHigherOrgUnitName = changes.get(orgUnitHigherOrgUnitNameKey);
            String orgUnitDirector = changes.get(orgUnitDirectorKey);
            String orgUnitDirectorName = changes.get(orgUnitDirectorNameKey);

            // Built once per call from the current request and shared by the three helper calls
            // below.
            I18NCustom customI18N = new I18NCustom(SessionUtils.getCurrentRequest());
            // Insertion order is kept, so entries come out in the order of the puts below: id,
            // name, symbol, higher unit, its name, director, director name.
            LinkedHashMap<String, String> formattedChanges = new LinkedHashMap<>();

            formattedChanges.put(AuditParamsNames.ORGUNITID.toString(), orgUnitId);
            formattedChanges.put(AuditParamsNames.ORGUNITNAME.toString(), translateCustomName(orgUnitName, customI18N));
            formattedChanges.put(AuditParamsNames.ORGUNITSYMBOL.toString(), orgUnitSymbol);
            formattedChanges.put(AuditParamsNames.ORGUNITHIGHERORGUNIT.toString(), orgUnitHigherOrgUnit);
            formattedChanges.put(AuditParamsNames.ORGUNITHIGHERORGUNITNAME.toString(), buildSymbolAndNameChange(orgUnitHigherOrgUnitName, customI18N));
            formattedChanges.put(AuditParamsNames.ORGUNITDIRECTOR.toString(), orgUnitDirector);
            formattedChanges.put(AuditParamsNames.ORGUNITDIRECTORNAME.toString(), buildSymbolAndNameChange(orgUnitDirectorName, customI18N));

            return formattedChanges;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new LinkedHashMap<>();
        }
    }

}
