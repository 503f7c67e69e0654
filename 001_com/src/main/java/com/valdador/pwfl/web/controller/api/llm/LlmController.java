package com.valdador.pwfl.web.controller.api.llm;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.fge.jsonpatch.JsonPatch;
import com.github.fge.jsonpatch.JsonPatchException;
import com.valdador.pwfl.api.workflow.process.dto.map.ProcessDto;
import com.valdador.pwfl.api.workflow.process.map.builder.LlmProcessMapBuilder;
import com.valdador.pwfl.api.workflow.process.map.builder.LlmProcessMapBuilder.Context;
import com.valdador.pwfl.api.workflow.process.map.builder.ProcessBuildResult;
import com.valdador.pwfl.api.workflow.process.map.element.PackageElement;
import com.valdador.pwfl.api.workflow.process.map.element.ProcessElement;
import com.valdador.pwfl.api.workflow.process.map.zipped.ZippedPackage;
import com.valdador.pwfl.api.workflow.process.mapper.ProcessMapper;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.PlusWorkflowTempFileCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.TempFileStream;
import com.valdador.pwfl.cache.config.DefaultCacheConfig;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;
import com.valdador.pwfl.cache.config.TempFileCacheConfig;
import com.valdador.pwfl.cache.exception.PlusWorkflowCacheException;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.impl.assistant.GenerationCancelledException;
import com.valdador.pwfl.impl.handler.CancellationHandler;
import com.valdador.pwfl.impl.handler.CancellationHandlerImpl;
import com.valdador.pwfl.impl.xpdl.builder.XpdlBuilderService;
import com.valdador.pwfl.prompting.status.WebsocketStatusService;
import com.valdador.pwfl.support.ParametrizedRuntimeException;
import com.valdador.pwfl.web.dto.workflow.process.map.element.ProcessElementDto;
import com.valdador.pwfl.web.dto.workflow.process.map.element.ZippedProcessDto;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.io.DownloadResource;
import com.valdador.pwfl.web.support.workflow.process.map.ProcessToProcessElementMapper;
import com.valdador.pwfl.web.support.workflow.process.summary.ProcessMapSummaryGenerator;

import io.swagger.annotations.Api;

import javax.annotation.PostConstruct;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for operations related to process maps.
 * Provides endpoints for generating process maps using LLM, exporting process maps to XPDL,
 * and synchronizing process maps with client applications.
 *
 * This controller maintains caches for:
 * - Process map versions (for synchronization between calls)
 * - Exported XPDL files
 * - Active process generation handlers
 */
@Slf4j
@RestController
@RequestMapping("/llm")
@Api(hidden = true)
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class LlmController {

    /**
     * Builder for generating process maps using LLM technology
     */
    private final LlmProcessMapBuilder mapBuilder;

    /**
     * Mapper for converting process element DTOs to ProcessElement models
     */
    private final ProcessToProcessElementMapper processToProcessElementMapper;

    /**
     * Mapper between process DTOs and process models
     */
    private final ProcessMapper processMapper;

    /**
     * Helper for retrieving localized messages
     */
    private final MessageHelperBean messageHelperBean;

    /**
     * Factory for creating and managing caches
     */
    private final CacheFactory cacheFactory;

    /**
     * Generator for creating summaries of process maps
     */
    private final ProcessMapSummaryGenerator processMapSummaryGenerator;

    /**
     * JSON object mapper for serialization/deserialization
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Cache for storing exported XPDL file streams
     */
    private PlusWorkflowTempFileCache xpdlCache;

    /**
     * Cache for storing process maps and their versions
     * Key: chatId (conversation identifier)
     * Value: Combined cache item with ZippedProcessDto and conversation messages
     */
    private PlusWorkflowCache<String, ProcessMapConversationCacheItem> processMapConversationCache;

    /**
     * Cache for storing cancellation handlers for ongoing process generation operations.
     * Key: chatId (conversation identifier)
     * Value: CancellationHandler instance that allows canceling the operation
     *
     * This cache maintains references to active process generation tasks by chatId,
     * enabling cancellation of specific operations when requested by users.
     * Entries automatically expire 30 minutes after being written.
     */
    private PlusWorkflowCache<String, CancellationHandler> processGenerationHandleCache;

    private final SimpMessagingTemplate messagingTemplate;

    /**
     * Guards version check and update of entries in the process map conversation cache
     */
    private final Object processMapLock = new Object();

    /**
     * Initializes the caches during component creation.
     * Sets up process versions cache, XPDL export cache, and cancellation handler cache
     * with appropriate expiration policies.
     */
    @PostConstruct
    private void initialize() {
        this.xpdlCache = cacheFactory.createTempFileCache(SystemCacheId.XPDL_CACHE, TempFileCacheConfig.builder()
                .build());
        this.processMapConversationCache = cacheFactory.createCache(SystemCacheId.PROCESS_MAP_CACHE, DefaultCacheConfig.builder()
                .expireAfterWrite(Duration.ofHours(8))
                .build());
        this.processGenerationHandleCache = cacheFactory.createInMemoryCache(SystemCacheId.PROCESS_GENERATION_HANDLE_CACHE,
                InMemoryCacheConfig.builder()
                        .expireAfterWrite(Duration.ofMinutes(30))
                        .build()
        );
    }

    /**
     * Generates or modifies a process map based on a natural language prompt using LLM.
     * Retrieves the base process and conversation messages from cache; fails if they are missing.
     *
     * @param chatId Unique identifier for the conversation session
     * @param prompt Natural language description of what the process map should do
     * @return Generation result including the process, summary, finish reason and version
     */
    @PostMapping("{chatId}/process")
    public LlmResponse buildProcessMapFromPrompt(@PathVariable String chatId, @RequestBody String prompt) {
        final CancellationHandler cancellationHandler = new CancellationHandlerImpl();

        try {
            ProcessMapConversationCacheItem processMapConversationCacheItem = processMapConversationCache.get(chatId);
            if (processMapConversationCacheItem == null) {
                return new LlmResponse(null, messageHelperBean.getMessage("Problem_podczas_generowania_mapy_procesu"), FinishReason.FAILURE, null);
            }

            processGenerationHandleCache.put(chatId, cancellationHandler);

            ZippedProcessDto currentZippedProcessDto = processMapConversationCacheItem.process();
            com.valdador.pwfl.api.workflow.process.map.Process currentProcess = processMapper.toProcess(currentZippedProcessDto.getModel());

            Context context = Context.builder()
                    .prompt(prompt)
                    .process(currentProcess)
                    .locale(LocaleContextHolder.getLocale())
                    .statusService(new WebsocketStatusService(chatId, messagingTemplate))
                    .cancellationHandler(cancellationHandler)
                    .conversationMessages(processMapConversationCacheItem.conversationMessages())
                    .build();

            ProcessBuildResult processBuildResult = mapBuilder.buildProcessMapFromPrompt(context);

            com.valdador.pwfl.api.workflow.process.map.Process newProcess = processBuildResult.process();
            ProcessDto newProcessDto = processMapper.toDto(newProcess);
            ProcessElementDto newProcessElementDto = new ProcessElementDto();
            int newVersion = currentZippedProcessDto.getVersion() + 1;
            ZippedProcessDto newZippedProcessDto = new ZippedProcessDto(newProcessDto, newProcessElementDto, newVersion);
            synchronized (processMapLock) {
                ProcessMapConversationCacheItem latestCacheItem = processMapConversationCache.get(chatId);
                if (latestCacheItem == null || latestCacheItem.process().getVersion() != newVersion - 1) {
                    return new LlmResponse(null, messageHelperBean.getMessage("Problem_podczas_generowania_mapy_procesu"), FinishReason.FAILURE, null);
                }
                processMapConversationCache.put(chatId, new ProcessMapConversationCacheItem(newZippedProcessDto, processBuildResult.conversationMessages()));
            }

            return new LlmResponse(newProcessDto, processMapSummaryGenerator.generateSummary(processBuildResult.agentSummary(), newProcessDto), FinishReason.SUCCESS, newVersion);
        } catch (GenerationCancelledException e) {
            log.info("Map generation has been cancelled");
            return new LlmResponse(null, null, FinishReason.CANCELLED, null);
        } catch (Exception e) {
            log.warn("Error occurred while generating process map", e);
            return new LlmResponse(null, messageHelperBean.getMessage("Problem_podczas_generowania_mapy_procesu"), FinishReason.FAILURE, null);
        } finally {
            cancellationHandler.notifyFinished();
        }
    }

    /**
     * Cancels process generation for the given chat session.
     * Retrieves the cancellation handler associated with the chatId and triggers its cancellation.
     * If no handler is found for the given chatId, the operation is silently ignored.
     *
     * @param chatId Unique identifier of the conversation session
     */
    @PostMapping("/{chatId}/process/cancel")
    public void cancelProcessGeneration(@PathVariable String chatId) {
        Optional.ofNullable(processGenerationHandleCache.getIfPresent(chatId))
                .ifPresent(CancellationHandler::cancel);
    }

    /**
     * Creates an XPDL file from a process map provided by the client.
     * The file is stored in cache and a download key is returned.
     *
     * @param zippedProcessDto The process map in DTO format
     * @return UUID of the cached file that can be used to download it
     */
    @PostMapping("/process/xpdl")
    public UUID buildProcessMapFromPrompt(@RequestBody ZippedProcessDto zippedProcessDto) {
        String packageId = UUID.randomUUID().toString().substring(0, 10);
        String packageName = "Process Map %s".formatted(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss")));

        com.valdador.pwfl.api.workflow.process.map.Process process = processMapper.toProcess(zippedProcessDto.getModel());
        ProcessElement processElement = processToProcessElementMapper.toElement(zippedProcessDto.getElement());

        com.valdador.pwfl.api.workflow.process.map.Package pkg = new com.valdador.pwfl.api.workflow.process.map.Package(packageId, packageName);
        pkg.getProcesses().add(process);
        PackageElement pkgElement = new PackageElement();
        pkgElement.getProcesses().add(processElement);
        ZippedPackage zippedPackage = new ZippedPackage(pkg, pkgElement);

        String xpdlContent = XpdlBuilderService.buildBy(zippedPackage);

        return xpdlCache.putRaw(xpdlContent, packageId + ".xpdl");
    }

    /**
     * Establishes a new process map session on the server.
     * Initializes the process map with version 1 and stores it in the conversation cache.
     *
     * @param chatId           Unique identifier for the conversation session
     * @param zippedProcessDto The initial process map from the client
     * @return Process version (1) with HTTP 200 OK status if successful,
     * or HTTP 409 CONFLICT with error message if process already exists
     * @throws ExecutionException if reading the cache fails
     */
    @PostMapping("{chatId}/process/sync")
    public ResponseEntity<?> sync(@PathVariable String chatId, @RequestBody ZippedProcessDto zippedProcessDto) throws ExecutionException {
        ProcessMapConversationCacheItem processMapConversationCacheItem = processMapConversationCache.get(chatId);
        if (processMapConversationCacheItem != null) {
            return new ResponseEntity<>("Process is already on the server", HttpStatus.CONFLICT);
        }

        zippedProcessDto.setVersion(1);
        processMapConversationCache.put(chatId, new ProcessMapConversationCacheItem(zippedProcessDto, new ArrayList<>()));

        return new ResponseEntity<>(zippedProcessDto.getVersion(), HttpStatus.OK);
    }

    /**
     * Synchronizes the client's local process map with the server's version using JSON patch.
     * Applies the patch to the server's version and updates it if successful.
     *
     * @param chatId Unique identifier for the conversation session
     * @param patch  JSON patch representing client-side changes
     * @return New version number with HTTP 200 status,
     * HTTP 404 if process not found,
     * HTTP 409 if the patch cannot be applied,
     * or HTTP 400 on other errors
     */
    @PatchMapping("{chatId}/process/sync")
    public ResponseEntity<?> sync(@PathVariable String chatId, @RequestBody JsonPatch patch) throws ExecutionException {
        ProcessMapConversationCacheItem processMapConversationCacheItem = processMapConversationCache.get(chatId);
        if (processMapConversationCacheItem == null) {
            return new ResponseEntity<>("Process not found", HttpStatus.NOT_FOUND);
        }

        try {
            ZippedProcessDto zippedProcessDto = processMapConversationCacheItem.process();

            int currentVersion = zippedProcessDto.getVersion();

            JsonNode processNode = objectMapper.valueToTree(zippedProcessDto);
            JsonNode patchedNode = patch.apply(processNode);

            ZippedProcessDto patchedZippedProcessDto = objectMapper.treeToValue(patchedNode, ZippedProcessDto.class);

            int newVersion = currentVersion + 1;
            patchedZippedProcessDto.setVersion(newVersion);

            synchronized (processMapLock) {
                ProcessMapConversationCacheItem latestCacheItem = processMapConversationCache.get(chatId);
                if (latestCacheItem == null || latestCacheItem.process().getVersion() != currentVersion) {
                    return new ResponseEntity<>(HttpStatus.CONFLICT);
                }
                processMapConversationCache.put(chatId, new ProcessMapConversationCacheItem(patchedZippedProcessDto, latestCacheItem.conversationMessages()));
            }

            return new ResponseEntity<>(newVersion, HttpStatus.OK);
        } catch (JsonPatchException e) {
            log.warn("Conflict occurred on json patch", e);
            return new ResponseEntity<>(HttpStatus.CONFLICT);
        } catch (Exception e) {
            log.warn("Error occurred on json patch", e);
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }
    }

    /**
     * Retrieves the current server version of the process map for synchronization.
     *
     * @param chatId Unique identifier for the conversation session
     * @return Server's current process map with HTTP 200 OK status,
     * or HTTP 404 NOT FOUND if process doesn't exist
     */
    @GetMapping("{chatId}/process/sync")
    public ResponseEntity<?> sync(@PathVariable String chatId) throws JsonProcessingException, ExecutionException {
        ProcessMapConversationCacheItem processMapConversationCacheItem = processMapConversationCache.get(chatId);
        if (processMapConversationCacheItem == null) {
            return new ResponseEntity<>("Process not found", HttpStatus.NOT_FOUND);
        }

        return new ResponseEntity<>(processMapConversationCacheItem.process(), HttpStatus.OK);
    }

    /**
     * Downloads a previously generated XPDL file using its cache key.
     *
     * @param uuid UUID of the cached XPDL file
     * @return Resource containing the XPDL file content
     * @throws PlusWorkflowCacheException if the UUID is not found in cache
     */
    @GetMapping("/process/xpdl")
    public DownloadResource getProcessMapAsXpdl(@RequestParam UUID uuid) {
        TempFileStream xpdlStream = xpdlCache.getStream(uuid, true)
                .orElseThrow(() -> new PlusWorkflowCacheException(uuid + " not found in cache"));

        return new DownloadResource(xpdlStream);
    }

    /**
     * Exception handler for general exceptions.
     * Converts exceptions to ajax-compatible error responses with appropriate HTTP status.
     *
     * @param e Exception that occurred during request processing
     * @return Error response with success=false and localized error message
     */
    @ExceptionHandler(ParametrizedRuntimeException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public RestResult handleBadRequest(ParametrizedRuntimeException e) {
        return new RestResult(false, messageHelperBean.getMessage(e.getMessageKey()));
    }

    /**
     * Exception handler for cache-related exceptions.
     * Specifically handles cases when a requested cache entry is not found,
     * typically when accessing expired or non-existent XPDL files.
     *
     * @param e PlusWorkflowCacheException that occurred during cache access
     * @return Error response with success=false and HTTP 404 status code
     */
    @ExceptionHandler(PlusWorkflowCacheException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public RestResult handleBadRequest(PlusWorkflowCacheException e) {
        log.warn("Value not found in cache", e);
        return new RestResult(false);
    }

    /**
     * Response object returned to the client after process map generation.
     *
     * @param process      The generated or modified process map
     * @param summary      Detailed textual description of the process map
     * @param finishReason Status indicating how the request ended (SUCCESS, FAILURE, or CANCELLED)
     * @param version      Version number of the generated process map
     */
    public record LlmResponse(ProcessDto process, String summary, FinishReason finishReason, Integer version) {
    }

    /**
     * Enumeration of possible outcomes for process map generation operations.
     */
    public enum FinishReason {
        /** Operation completed successfully */
        SUCCESS,
        /** Operation failed due to error */
        FAILURE,
        /** Operation was cancelled by user */
        CANCELLED
    }

    /**
     * Internal cache item that combines process map version and conversation messages.
     * This combined object ensures that the process version and conversation history
     * are always treated as a unit.
     *
     * @param process              The zipped process DTO
     * @param conversationMessages The conversation history associated with this process version
     */
    public record ProcessMapConversationCacheItem(ZippedProcessDto process, List<Map<String, Object>> conversationMessages) {
    }
}
