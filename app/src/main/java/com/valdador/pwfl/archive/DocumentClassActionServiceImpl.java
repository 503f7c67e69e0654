package com.valdador.pwfl.archive;

import com.talrarex.util.DocumentData;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.documents.DocumentEvent;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentEventHandler;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessState;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs the actions a document class has for a document event, in the order they were added.
 * For runScript an action's value names its handler class (DocumentEventHandler); else it is a process definition id and its value2 maps indexes of
 * the class to variables of that process ("indexId=variableId" joined by "&"). The rewriting and
 * deleting actions of a process event act only when the document's process is of that definition;
 * on a closed process an action acts only with includeClosed. For a document saved as a new
 * version only the actions marked invokeForNewVersion run. A failing action comes as a
 * ServiceException, on which the callers drop the document they added.
 */
@Slf4j
@Service("documentClassActionService")
public class DocumentClassActionServiceImpl extends BaseFinderImpl<DocumentClassAction, Long, DocumentClassActionDao>
		implements DocumentClassActionService {

	private final DocumentClassActionFinder actionFinder;
	private final DocumentService documentService;
	private final FileService fileService;
	private final ProcessService processService;
	private final ProcessFinder processFinder;

	@Autowired
	public DocumentClassActionServiceImpl(DocumentClassActionDao dao, DocumentClassActionFinder actionFinder,
			DocumentService documentService, FileService fileService, ProcessService processService, ProcessFinder processFinder) {
		this.dao = dao;
		this.actionFinder = actionFinder;
		this.documentService = documentService;
		this.fileService = fileService;
		this.processService = processService;
		this.processFinder = processFinder;
	}

	@Override
	public void executeProcessActions(WfDocument document, DocumentEventTypes eventType, String processId, String activityId) {
		executeProcessActions(document, eventType, processId, activityId, false);
	}

	/** The callers pass the ids of the process and activity the document is in. */
	@Override
	public void executeProcessActions(WfDocument document, DocumentEventTypes eventType, String processId, String activityId,
			Boolean invokeForNewVersion) {
		execute(document, eventType, processId, invokeForNewVersion);
	}

	@Override
	public void executeArchiveActions(WfDocument document, DocumentEventTypes eventType) {
		executeArchiveActions(document, eventType, false);
	}

	@Override
	public void executeArchiveActions(WfDocument document, DocumentEventTypes eventType, Boolean invokeForNewVersion) {
		execute(document, eventType, null, invokeForNewVersion);
	}

	private void execute(WfDocument document, DocumentEventTypes eventType, String processId, Boolean invokeForNewVersion) {
		for (DocumentClassAction action : actionFinder.findByType(document.getDocumentClassId(), eventType)) {
			if (Boolean.TRUE.equals(invokeForNewVersion) && !Boolean.TRUE.equals(action.getInvokeForNewVersion())) {
				continue;
			}
			try {
				run(action, document, eventType, processId);
			} catch (ServiceException e) {
				throw e;
			} catch (RuntimeException e) {
				throw new ServiceException(action.getName() + ": " + e.getMessage(), e);
			}
		}
	}

	private void run(DocumentClassAction action, WfDocument document, DocumentEventTypes eventType, String processId) {
		switch (action.getHandlerType()) {
			case CREATE_NEW_PROCESS:
				if (processId == null || mayActOn(action, processId)) {
					createNewProcess(action, document);
				}
				break;
			case ADD_DOC_TO_PROCESS:
				addDocToProcess(action, document);
				break;
			case REWRITE_IDX_FROM_DOC_TO_PROCESS:
				if (processId != null && ofDefinition(action, processId) && mayActOn(action, processId)) {
					// a document taken out of the process takes its values out of the variables
					boolean detached = eventType == DocumentEventTypes.DELETE_DOCUMENT_FROM_PROCESS;
					Map<String, Object> variables = new HashMap<>();
					mappings(action).forEach((indexId, variableId) -> variables.put(variableId, detached ? null : indexValue(document, indexId)));
					processService.setProcessContext(processId, variables);
				}
				break;
			case REWRITE_IDX_FROM_PROCESS_TO_DOC:
				if (processId != null && ofDefinition(action, processId) && mayActOn(action, processId)) {
					Map<String, Object> context = processService.getProcessContext(processId);
					Map<Long, Object> indexes = new LinkedHashMap<>();
					mappings(action).forEach((indexId, variableId) -> indexes.put(indexId, context.get(variableId)));
					fileService.changeFileIndexes(document.getId(), fileService.convertIndexTypes(indexes, document.getDocumentClassId()));
				}
				break;
			case DELETE_DOCUMENT:
				if (processId == null || (ofDefinition(action, processId) && mayActOn(action, processId))) {
					documentService.deleteDocument(document);
				}
				break;
			case RUN_SCRIPT:
				handle(action, document, eventType, processId);
				break;
		}
	}

	/** The handler class the action names, made with the document's process id, handles the event. */
	private static void handle(DocumentClassAction action, WfDocument document, DocumentEventTypes eventType, String processId) {
		try {
			DocumentEventHandler handler = (DocumentEventHandler) Class.forName(action.getValue()).getConstructor(String.class)
					.newInstance(processId);
			handler.handleEvent(null, new DocumentEvent(new DocumentData(document), eventType));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(action.getName() + ": " + e.getMessage(), e);
		}
	}

	/** A new process of the action's definition, its mapped variables from the document, with the document attached. */
	private void createNewProcess(DocumentClassAction action, WfDocument document) {
		String userName = document.getFile().getUploader();
		Map<String, Object> variables = new HashMap<>();
		mappings(action).forEach((indexId, variableId) -> {
			if (document.getIndexById(indexId) != null) {
				variables.put(variableId, indexValue(document, indexId));
			}
		});
		CreateProcessResult result = processService
				.createProcessWithResult(new ProcessBuilderDefinition(action.getValue(), userName, null, null, variables));
		documentService.attachDocumentToProcess(document, userName, result.getProcessId(), result.getActivityId());
	}

	/** Attaches the document to the processes of the action's definition whose mapped variables hold the document's values. */
	private void addDocToProcess(DocumentClassAction action, WfDocument document) {
		Map<Long, String> mappings = mappings(action);
		for (Process process : processFinder.findByProcessDefinitionId(action.getValue())) {
			if (!ProcessState.isOpen(process.getState()) && !Boolean.TRUE.equals(action.getIncludeClosed())) {
				continue;
			}
			Map<String, Object> context = processService.getProcessContext(process.getProcessId());
			if (mappings.entrySet().stream().allMatch(m -> same(indexValue(document, m.getKey()), context.get(m.getValue())))) {
				documentService.attachDocumentToProcess(document, document.getFile().getUploader(), process.getProcessId(), null);
			}
		}
	}

	private static boolean ofDefinition(DocumentClassAction action, String processId) {
		return Objects.equals(action.getValue(), SharkFunctions.getProcessDefId(processId));
	}

	private boolean mayActOn(DocumentClassAction action, String processId) {
		return Boolean.TRUE.equals(action.getIncludeClosed()) || ProcessState.isOpen(processService.getProcess(processId).getState());
	}

	private static Object indexValue(WfDocument document, Long indexId) {
		IndexInfo index = document.getIndexById(indexId);
		return index != null ? index.getValue() : null;
	}

	private static boolean same(Object indexValue, Object variableValue) {
		return Objects.equals(indexValue, variableValue)
				|| (indexValue != null && variableValue != null && indexValue.toString().equals(variableValue.toString()));
	}

	/** value2 as index id to variable id; entries without a variable are left out. */
	private static Map<Long, String> mappings(DocumentClassAction action) {
		Map<Long, String> mappings = new LinkedHashMap<>();
		if (StringUtils.isNotBlank(action.getValue2())) {
			for (String mapping : action.getValue2().split("&")) {
				String[] parts = mapping.split("=");
				if (parts.length > 1) {
					mappings.put(Long.valueOf(parts[0]), parts[1]);
				}
			}
		}
		return mappings;
	}
}
