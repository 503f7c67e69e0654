/*
 * Exposes three HTTP endpoints under /llm that turn a free-text prompt into a process map and then
 * into a downloadable XPDL file. POST /llm/process asks the LLM-backed builder for a Process and
 * returns it as a ProcessDto. The client posts that DTO, possibly changed, back to
 * /llm/process/xpdl. That call renders XPDL, parks it in a static Guava cache and returns a UUID.
 * A later GET with that UUID hands the file out once, so the two XPDL calls must run in that order
 * and within the cache's 60-second write expiry.
 */
package com.valdador.pwfl.web.controller.api.llm;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.support.ParametrizedRuntimeException;
import com.valdador.pwfl.web.dto.workflow.process.map.ProcessDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.io.DownloadResource;
import com.valdador.pwfl.web.support.workflow.process.map.ProcessMapper;
import com.valdador.pwfl.workflow.editor.map.UnknownIntentionException;
import com.valdador.pwfl.workflow.process.map.LlmProcessMapBuilder;
import com.valdador.pwfl.xpdl.builder.XpdlFileBuilder;

import java.beans.ConstructorProperties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/llm")
public class LlmController {

    private final LlmProcessMapBuilder mapBuilder;
    private final ProcessMapper processMapper;
    private final MessageHelperBean messageHelperBean;
    private final XpdlFileBuilder xpdlFileBuilder;

    // Generated XPDL files kept briefly for a single download
    private static final Cache<UUID, DownloadResource> XPDL_CACHE =
            CacheBuilder.newBuilder().expireAfterWrite(60, TimeUnit.SECONDS).build();

    /**
     * Takes the whole request body as the prompt string, with no JSON unwrapping, and maps the
     * domain Process to its DTO form for the client.
     */
    @PostMapping("/process")
    public ProcessDto buildProcessMapFromPrompt(@RequestBody String prompt) {
        com.valdador.pwfl.workflow.process.map.Process process = mapBuilder.buildProcessMapFromPrompt(prompt);
        return processMapper.toDto(process);
    }

    /**
     * Overloads the prompt method's name but takes a ProcessDto. It converts the DTO back to a
     * Process, builds the XPDL, and stores it under a fresh random UUID, which the client then
     * passes to the GET endpoint.
     */
    @PostMapping("/process/xpdl")
    public UUID buildProcessMapFromPrompt(@RequestBody ProcessDto processDto) {
        final DownloadResource xpdlFile = xpdlFileBuilder.buildXpdlFile(processMapper.toProcess(processDto));
        UUID uuid = UUID.randomUUID();
        XPDL_CACHE.put(uuid, xpdlFile);
        return uuid;
    }

    /**
     * Reads the file and then drops it from the cache, so a second GET with the same UUID returns
     * null. A UUID that is unknown or older than 60 seconds also returns null.
     */
    @GetMapping("/process/xpdl")
    public DownloadResource getProcessMapAsXpdl(@RequestParam UUID uuid) {
        final DownloadResource xpdlMap = XPDL_CACHE.getIfPresent(uuid);
        XPDL_CACHE.invalidate(uuid);
        return xpdlMap;
    }

    /**
     * Turns an UnknownIntentionException into HTTP 400 with a failed RestResult whose text is the
     * localized message for the exception's message key.
     */
    @ExceptionHandler(UnknownIntentionException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public RestResult handleBadRequest(ParametrizedRuntimeException e) {
        return new RestResult(
                false,
                this.messageHelperBean.getMessage(e.getMessageKey())
        );
    }

    /**
     * The ConstructorProperties names let the four collaborators be injected by constructor into
     * the final fields.
     */
    @Autowired
    @ConstructorProperties({"mapBuilder", "processMapper", "messageHelperBean", "xpdlFileBuilder"})
    public LlmController(final LlmProcessMapBuilder mapBuilder,
                         final ProcessMapper processMapper,
                         final MessageHelperBean messageHelperBean,
                         final XpdlFileBuilder xpdlFileBuilder) {
        this.mapBuilder = mapBuilder;
        this.processMapper = processMapper;
        this.messageHelperBean = messageHelperBean;
        this.xpdlFileBuilder = xpdlFileBuilder;
    }
}
