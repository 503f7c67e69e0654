/*
 * Exports system parameters grouped by category as a downloadable pretty-printed JSON file, and
 * imports such a file to create or overwrite parameters. Import parses the file into category DTOs
 * and flattens them into parameter entities. It then handles each parameter on its own, sorting it
 * into the added, not-added, overwritten or not-overwritten lists of an ImportResultDto that is
 * returned in the JSON reply. As in the other parameter controller, hidden parameters are exported
 * or overwritten only when the session username is "admin".
 */
package com.valdador.pwfl.web.controller.api.system;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.security.TextCipher;
import com.valdador.pwfl.administration.configuration.Category;
import com.valdador.pwfl.administration.configuration.ComboValue;
import com.valdador.pwfl.administration.configuration.ParameterType;
import com.valdador.pwfl.administration.configuration.SystemParameter;
import com.valdador.pwfl.administration.configuration.SystemParameterFinder;
import com.valdador.pwfl.administration.configuration.SystemParameterService;
import com.valdador.pwfl.web.dto.administration.CategoryExportDto;
import com.valdador.pwfl.web.dto.administration.ImportResultDto;
import com.valdador.pwfl.web.dto.administration.SystemParameterExportDto;
import com.valdador.pwfl.web.util.JsonMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@Slf4j
@RequestMapping("/system/parameters")
public class SystemParameterExportController {

    /**
     * One default-configured ObjectMapper writes the export and reads the import, so both sides
     * use the same JSON mapping of the export DTOs.
     */
    private ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private SystemParameterService paramService;
    @Autowired
    private SystemParameterFinder paramFinder;

    @RequestMapping("export")
    public HttpEntity<byte[]> exportParameters(HttpSession session) throws JsonProcessingException {
        final String username = (String) session.getAttribute("username");
        final boolean exportHiddenParameters = username.equals("admin");
        final List<Category> categories = paramFinder.getAllCategories("systemParameters");
        // Hidden parameters are removed from each category's own parameter list before it is
        // mapped to an export DTO. Parameters within each category, and then the categories, are
        // sorted by the DTOs' natural ordering.
        final List<CategoryExportDto> categoriesDto = categories.stream()
                .peek(c -> c.getSystemParameters().removeIf(sp -> !exportHiddenParameters && sp.isHidden()))
                .map(CategoryExportDto::create)
                .peek(cat -> Collections.sort(cat.getParameters()))
                .sorted()
                .collect(Collectors.toList());
        String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(categoriesDto);
        // The JSON is encoded as UTF-8, the same charset readCategories uses to decode an uploaded
        // file.
        byte[] byteResponse = json.getBytes(StandardCharsets.UTF_8);
        HttpHeaders headers = new HttpHeaders();
        // An octet-stream content type plus an attachment disposition makes the browser save the
        // reply as parameters.json instead of showing it.
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        headers.set("Content-Disposition", "attachment; filename=parameters.json");
        return new HttpEntity<>(byteResponse, headers);
    }

    @ResponseBody
    @RequestMapping(value = "import", method = RequestMethod.POST)
    public JsonMessage importParameters(@RequestParam("file") MultipartFile file, HttpSession session)
            throws IOException {
        final String username = (String) session.getAttribute("username");
        try {
            // A parse failure, which Jackson reports as JsonProcessingException, becomes a "File
            // has incorrect format" reply. Other IOExceptions, such as one from reading the
            // upload, propagate out of the method.
            final List<SystemParameter> parameters = getEntities(readCategories(file));
            final ImportResultDto result = executeImport(username, parameters);
            final JsonMessage response = new JsonMessage();
            response.setData(result);
            return response;
        } catch (JsonProcessingException ex) {
            log.error(ex.getMessage(), ex);
            return new JsonMessage(false, "File has incorrect format");
        }
    }

    /**
     * Flattens categories into one list in file order. Each parameter DTO is converted with its
     * enclosing category, so every entity is bound to the category it was listed under.
     */
    private List<SystemParameter> getEntities(List<CategoryExportDto> categories) {
        final List<SystemParameter> parameters = new LinkedList<>();
        categories.forEach(cat -> cat.getParameters()
                .forEach(p -> parameters.add(p.convert(cat))));
        return parameters;
    }

    private List<CategoryExportDto> readCategories(MultipartFile file) throws IOException {
        final String stringFile = new String(file.getBytes(), StandardCharsets.UTF_8);
        return mapper.readValue(stringFile, new TypeReference<List<CategoryExportDto>>() {
        });
    }

    private ImportResultDto executeImport(String username, List<SystemParameter> parameters) {
        ImportResultDto result = new ImportResultDto();
        final boolean importHiddenParameters = username.equals("admin");
        parameters.forEach(newParameter -> {
            // The export DTO is built from the entity before any service call and is what goes
            // into the result lists.
            final SystemParameterExportDto systemParamDto = SystemParameterExportDto.convert(newParameter);
            SystemParameter existingParameter = paramService.getParameter(newParameter.getKey());
            // A key with no existing parameter is created. Any exception is logged and the
            // parameter is listed as not added, and the loop continues with the next one.
            if (existingParameter == null) {
                try {
                    paramService.create(newParameter);
                    result.getAdded().add(systemParamDto);
                } catch (Exception ex) {
                    log.error(ex.getMessage(), ex);
                    result.getNotAdded().add(systemParamDto);
                }
            } else if (!importHiddenParameters && existingParameter.isHidden()) {
                result.getNotOverwritten().add(systemParamDto);
            } else {
                try {
                    boolean comboUpdated = false;
                    String value = systemParamDto.getValue();
                    // A non-empty PASSWORD value read from the file is passed through
                    // TextCipher.decrypt before being stored. An empty one is passed on as it is.
                    if (existingParameter.getParameterType() == ParameterType.PASSWORD && StringUtils.isNotEmpty(value)) {
                        value = TextCipher.decrypt(value);
                    }
                    final boolean valueUpdated = paramService.updateValue(value, existingParameter);
                    // For a COMBOBOX parameter, the combo values in the file are bound to the
                    // existing parameter and replace its current ones.
                    if (existingParameter.getParameterType() == ParameterType.COMBOBOX) {
                        final List<ComboValue> comboValues = systemParamDto.getComboValues().stream()
                                .map(cv -> cv.create(existingParameter))
                                .collect(Collectors.toList());
                        comboUpdated = paramService.updateComboValues(existingParameter, comboValues);
                    }
                    // A parameter is reported as overwritten only when its value or combo values
                    // changed. An import identical to the stored data appears in none of the
                    // lists.
                    if (valueUpdated || comboUpdated) {
                        result.getOverwritten().add(systemParamDto);
                    }
                } catch (Exception ex) {
                    // Any failure while decrypting or updating is logged and reported as not
                    // overwritten, without stopping the rest of the import.
                    log.error(ex.getMessage(), ex);
                    result.getNotOverwritten().add(systemParamDto);
                }
            }
        });
        return result;
    }

}
