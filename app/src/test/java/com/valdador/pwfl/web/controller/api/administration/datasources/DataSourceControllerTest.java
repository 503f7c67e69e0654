package com.valdador.pwfl.web.controller.api.administration.datasources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.valdador.pwfl.component.ComponentSource;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.support.DefaultInstanceFactory;
import com.valdador.pwfl.datasource.AbstractDataSourceInstance;
import com.valdador.pwfl.datasource.DataSourceDefinitionBuilder;
import com.valdador.pwfl.datasource.DataSourceInstance;
import com.valdador.pwfl.datasource.DataSourceOperation;
import com.valdador.pwfl.datasource.DataSourceParameter;
import com.valdador.pwfl.datasource.annotation.DataSource;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

/**
 * A data source component registered as a plug-in's is listed among the definitions, declared
 * through the API, read through its chooser values, exported and imported again, and no longer
 * listed once it is unregistered.
 */
@ExtendWith(StartedTomcat.class)
class DataSourceControllerTest {

    @DataSource
    public static class Cities {

        @Define
        public void definition(DataSourceDefinitionBuilder builder) {
            builder.id("test-cities").name("Test cities").description("Cities of the coast").operations(DataSourceOperation.READ);
        }

        public DataSourceInstance datasource() {
            return new AbstractDataSourceInstance() {

                @Override
                public CountedResult<Map<String, Object>> getCountedData(Map<String, String> inputParams, Map<String, String> filters,
                        Pagination limits) {
                    List<Map<String, Object>> rows = List.of(Map.of("city", "Gdansk"), Map.of("city", "Gdynia"), Map.of("city", "Sopot"));
                    return new CountedResult<>(rows.size(), rows);
                }

                @Override
                public Set<DataSourceParameter> getInputParameters() {
                    return Set.of();
                }

                @Override
                public Set<DataSourceParameter> getOutputParameters() {
                    return Set.of(new DataSourceParameter("city", "City", "string"));
                }
            };
        }
    }

    private static JsonNode api(Tomcat tomcat, String method, String path, String body) throws Exception {
        return DispatcherCall.json(DispatcherCall.api(tomcat, "admin", method, "/datasources" + path, body));
    }

    private static List<String> ids(JsonNode nodes) {
        return StreamSupport.stream(nodes.spliterator(), false).map(node -> node.get("id").asText()).collect(Collectors.toList());
    }

    @Test
    void declaresReadsExportsAndImportsAPluginsDataSource(Tomcat tomcat) throws Exception {
        WorkflowComponentRegistry registry = SpringContext.getBean(WorkflowComponentRegistry.class);
        if (registry.getDataSource("test-cities") != null) {
            registry.unregisterComponent(registry.getDataSource("test-cities"));
        }
        registry.registerComponents(() -> Set.of(Cities.class), new DefaultInstanceFactory(), new ComponentSource("cities-plugin"));
        assertTrue(ids(api(tomcat, "GET", "/definitions?query=coast", null)).contains("test-cities"));

        String id = "cities" + System.nanoTime();
        MockHttpServletRequest create = DispatcherCall.request(tomcat, "POST", "/api", "/datasources/declaration/create");
        create.addHeader("Accept", "application/json");
        create.addParameter("form", "{\"id\":\"" + id + "\",\"type\":\"test-cities\",\"name\":\"Coast\",\"operation\":\"READ\"}");
        JsonNode created = DispatcherCall.json(DispatcherCall.call(tomcat, "api-servlet", create, "admin"));
        assertTrue(created.get("success").asBoolean(), created.toString());

        JsonNode option = StreamSupport.stream(api(tomcat, "GET", "/chooserOptions", null).spliterator(), false)
                .filter(node -> id.equals(node.get("id").asText())).findFirst().orElseThrow();
        assertEquals("city", option.get("parameters").get(0).get("id").asText());
        assertEquals("[\"Gdansk\",\"Gdynia\"]", api(tomcat, "GET", "/" + id + "/chooserValues?outputParameter=city&value=gd", null).toString());

        MockHttpServletResponse exported = DispatcherCall.api(tomcat, "admin", "POST", "/datasources/declarations/export",
                "[{\"id\":\"test-cities\",\"definition\":true}]");
        assertEquals(200, exported.getStatus(), exported.getContentAsString());
        MockHttpServletResponse file = DispatcherCall.api(tomcat, "admin", "GET",
                "/datasources/declarations/download/" + exported.getContentAsString().replace("\"", ""), null);
        assertEquals(200, file.getStatus());

        assertEquals(200, DispatcherCall.api(tomcat, "admin", "DELETE", "/datasources/declaration/" + id, null).getStatus());
        assertFalse(ids(api(tomcat, "GET", "", null).get("data")).contains(id));
        MockMultipartHttpServletRequest upload = new MockMultipartHttpServletRequest(create.getServletContext());
        upload.setMethod("POST");
        upload.setRequestURI("/api/datasources/declarations/import");
        upload.setServletPath("/api");
        upload.setPathInfo("/datasources/declarations/import");
        upload.addHeader("Accept", "application/json");
        upload.addFile(new MockMultipartFile("file", "datasources.json", "application/json",
                file.getContentAsString(StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8)));
        JsonNode imported = DispatcherCall.json(DispatcherCall.call(tomcat, "api-servlet", upload, "admin"));
        assertTrue(imported.get("success").asBoolean(), imported.toString());
        assertEquals("Coast", api(tomcat, "GET", "/declaration/" + id, null).get("name").asText());

        registry.unregisterComponent(registry.getDataSource("test-cities"));
        assertFalse(ids(api(tomcat, "GET", "/definitions", null)).contains("test-cities"));
        assertFalse(ids(api(tomcat, "GET", "", null).get("data")).contains(id));
    }
}
