/*
 * Copies eight domain connection settings from the raw audit parameters into an ordered map keyed
 * by audit labels, without converting any value. The order of the puts fixes the order in which
 * the labels are listed. A key missing from the input still produces an entry with a null value,
 * since HashMap.get returns null and LinkedHashMap stores it. Any exception is logged and an empty
 * map is returned instead of a partial one.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeDomainFormatter extends Formatter {
    private static final Logger log = LoggerFactory.getLogger(ChangeDomainFormatter.class);

    /**
     * These are the input keys as the caller sends them; renaming one silently turns its audit
     * entry into null.
     */
    private final String domainIdKey = "domainId";
    private final String domainNameKey = "domainName";
    private final String domainServerKey = "domainServer";
    private final String domainServerPortKey = "domainServerPort";
    private final String domainUserKey = "domainUser";
    private final String domainBaseSearchKey = "domainBaseSearch";
    private final String usernameTemplateKey = "usernameTemplate";
    private final String domainSpnegoKey = "domainSpnego";

    /**
     * Formats domain parameters. Accepted parameters:
     *
     * <p/>
     * domainId
     * domainName
     * domainServer
     * domainServerPort
     * domainUser
     * domainBaseSearch
     * usernameTemplate
     * domainSpnego
     */
    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> params) {
        LinkedHashMap<String, String> formattedParams;
        try {
            String domainId = params.get(domainIdKey);
            String domainName = params.get(domainNameKey);
            String domainServer = params.get(domainServerKey);
            String domainServerPort = params.get(domainServerPortKey);
            String domainUser = params.get(domainUserKey);
            String domainBaseSearch = params.get(domainBaseSearchKey);
            String usernameTemplate = params.get(usernameTemplateKey);
            // Kept as raw text, with no boolean translation applied.
            String domainSpnego = params.get(domainSpnegoKey);

            // If params is null, the first get above throws before this line is reached, and the
            // catch returns an empty map.
            formattedParams = new LinkedHashMap<String, String>();
            formattedParams.put(AuditParamsNames.DOMAINID.toString(), domainId);
            formattedParams.put(AuditParamsNames.DOMAINNAME.toString(), domainName);
            formattedParams.put(AuditParamsNames.DOMAINSERVER.toString(), domainServer);
            formattedParams.put(AuditParamsNames.DOMAINSERVERPORT.toString(), domainServerPort);
            formattedParams.put(AuditParamsNames.DOMAINUSER.toString(), domainUser);
            formattedParams.put(AuditParamsNames.DOMAINBASESEARCH.toString(), domainBaseSearch);
            formattedParams.put(AuditParamsNames.USERNAMETEMPLATE.toString(), usernameTemplate);
            formattedParams.put(AuditParamsNames.DOMAINSPNEGO.toString(), domainSpnego);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            formattedParams = new LinkedHashMap<String, String>();
        }
        return formattedParams;
    }
}
