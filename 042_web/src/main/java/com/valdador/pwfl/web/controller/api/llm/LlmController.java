/*
 * Turns a free-text prompt into a process map DTO, and lets a client export an edited map as an
 * XPDL file in two steps. The POST step builds the file at once and stores it in an in-memory
 * cache under a new random UUID. The GET step fetches that entry by UUID and removes it, so the
 * client must call the POST first and must fetch before the entry expires.
 */
package com.valdador.pwfl.web.controller.api.llm;

import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.InMemoryCacheConfig;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.support.ParametrizedRuntimeException;
import com.valdador.pwfl.web.dto.workflow.process.map.ProcessDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.io.DownloadResource;
import com.valdador.pwfl.web.support.workflow.process.map.ProcessMapper;
import com.valdador.pwfl.workflow.editor.map.UnknownIntentionException;
import com.valdador.pwfl.workflow.process.map.LlmProcessMapBuilder;
import com.valdador.pwfl.xpdl.builder.XpdlFileBuilder;

import java.time.Duration;
import java.util.UUID;

import javax.annotation.PostConstruct;

import lombok.RequiredArgsConstructor;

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
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class LlmController {

    private final LlmProcessMapBuilder mapBuilder;
    private final ProcessMapper processMapper;
    private final MessageHelperBean messageHelperBean;
    private final XpdlFileBuilder xpdlFileBuilder;
    private final CacheFactory cacheFactory;

    /**
     * Assigned only in init, so it stays unset until the container runs the post-construct
     * callback; each entry expires 60 seconds after it is put.
     */
    private PlusWorkflowCache<UUID, DownloadResource> xpdlCache;

    @PostConstruct
    private void init() {
        var cacheConfig = InMemoryCacheConfig.<UUID, DownloadResource>inMemoryBuilder()
            .expireAfterWrite(Duration.ofSeconds(60))
            .build();
        xpdlCache = cacheFactory.createCache("xpdlCache", cacheConfig);
    }

    @PostMapping("/process")
    public ProcessDto buildProcessMapFromPrompt(@RequestBody String prompt) {
        var process = mapBuilder.buildProcessMapFromPrompt(prompt);
        return processMapper.toDto(process);
    }

    @PostMapping("/process/xpdl")
    public UUID buildProcessMapFromPrompt(@RequestBody ProcessDto processDto) {
        // The DTO is mapped back to a domain process before the XPDL build, so the file reflects
        // the map as the client sent it.
        var xpdlFile = xpdlFileBuilder.buildXpdlFile(processMapper.toProcess(processDto));
        // A random UUID keys the entry, so the key carries nothing about the process it points to.
        var uuid = UUID.randomUUID();
        xpdlCache.put(uuid, xpdlFile);
        return uuid;
    }

    @GetMapping("/process/xpdl")
    public DownloadResource getProcessMapAsXpdl(@RequestParam UUID uuid) {
        // Reading then invalidating makes each UUID single-use: a second GET, or one after 60
        // seconds, gets whatever getIfPresent yields for an absent key.
        var xpdlMap = xpdlCache.getIfPresent(uuid);
        xpdlCache.invalidate(uuid);
        return xpdlMap;
    }

    @ExceptionHandler({
            UnknownIntentionException.class
    })
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public RestResult handleBadRequest(ParametrizedRuntimeException e) {
        return new RestResult(false, messageHelperBean.getMessage(e.getMessageKey()));
    }

}
