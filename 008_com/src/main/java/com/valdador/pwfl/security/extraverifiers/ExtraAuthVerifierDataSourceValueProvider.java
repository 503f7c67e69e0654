/*
 * Produces comparison values by running a configured data source, passing the user name picked by
 * the input type as its "value" parameter and reading the "value" entry of each returned row. The
 * data source service is fetched from the Spring context on every call, so a context must be
 * running.
 */
package com.valdador.pwfl.security.extraverifiers;

import com.valdador.pwfl.datasource.DataSourceInstance;
import com.valdador.pwfl.datasource.DataSourceService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.SpringContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ExtraAuthVerifierDataSourceValueProvider implements ExtraAuthVerifierValueProvider {
    private String dataSourceId;
    private ExtraAuthVerifierDataSourceValueProviderInputValueType inputValue;

    @Override
    public List<String> getValuesToCompare(AuthenticationParameters authenticationParameters) {
        DataSourceService dataSourceService = SpringContext.getBean(DataSourceService.class);
        DataSourceInstance dataSource = dataSourceService.getDataSource(dataSourceId);
        String inputValue = getInputValue(authenticationParameters);
        CountedResult<Map<String, Object>> result = dataSource.execute(Collections.singletonMap("value", inputValue), null);
        List<Map<String, Object>> data = result.getData();
        // No rows, or a row without a value, give null rather than a list, so the verifier fails.
        if (data.size() == 0 || data.stream().anyMatch(resultData -> resultData.get("value") == null)) {
            return null;
        } else {
            // toString turns each value into text, so a numeric 5 becomes "5" and can match a
            // static "5".
            return data.stream().map(resultData -> resultData.get("value").toString()).collect(Collectors.toList());
        }
    }

    private String getInputValue(AuthenticationParameters authenticationParameters) {
        switch (this.inputValue) {
            case USERNAME:
                return authenticationParameters.getUserName();
            case USERNAME_FROM_EXTERNAL_AUTHENTICATOR:
                return authenticationParameters.getUserNameFromExternalAuthenticator();
        }
        // Reached only if a constant is added to the input type without a case here; each current
        // constant returns above.
        throw new UnsupportedOperationException();
    }
}
