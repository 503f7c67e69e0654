/*
 * Runs the read-file event and then every registered ViewFileHook over a file's content once per
 * key, and keeps the resulting bytes and context in memory. Later requests for the same key are
 * answered from memory. The key holds the file, user, process and activity, so the same file
 * viewed by another user or in another activity is loaded again.
 */
package com.valdador.pwfl.administration.archive;

import com.talrarex.util.MimeTypeResolver;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.workflow.support.OpenedFileContext;
import com.valdador.pwfl.workflow.support.ReadFileEventManager;
import com.valdador.pwfl.workflow.support.ViewFileHook;
import com.valdador.pwfl.workflow.support.exception.ReadFileEventException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * What the view file hooks make of a file that a user views in an activity, kept so that showing
 * the file again does not run the hooks again.
 */
@Component
public class DocumentHookCache {

	@Autowired
	private FileService fileService;

	@Autowired
	private HookRegistry hookRegistry;

	/**
	 * Keys are records, so they match when all four components are equal, null ones included.
	 */
	private final Map<Key, Loaded> loaded = new ConcurrentHashMap<>();

	/**
	 * Each call gets its own stream over the content the hooks gave.
	 */
	public OpenedFileContext getOrLoad(Key key) throws ReadFileEventException {
		Loaded file = loaded.get(key);
		// A failed load throws before put, so nothing is stored for that key.
		if (file == null) {
			file = load(key);
			loaded.put(key, file);
		}
		OpenedFileContext context = file.context();
		// A stream can be read only once, so the cached bytes are wrapped in a new stream here.
		// The other fields are taken from the stored context.
		return new OpenedFileContext(new ByteArrayInputStream(file.content()), context.getFileName(),
				context.getExtension(), context.getMimeType(), context.getSandbox());
	}

	private Loaded load(Key key) throws ReadFileEventException {
		WfFile file = fileService.getFile(key.fileId());
		// The MIME type is resolved from the file name, not from the content.
		OpenedFileContext context = ReadFileEventManager.execute(fileService.getFileInputStream(key.fileId()), file,
				MimeTypeResolver.resolve(file.getFileName()), key.processId(), key.activityId(), key.userName());
		// Each hook receives the context the previous hook returned, in the order the registry
		// gives them.
		for (ViewFileHook hook : hookRegistry.getHooks(ViewFileHook.class)) {
			context = hook.execute(context);
		}
		// The content is read fully and its stream closed. An IOException is rethrown unchecked
		// because getOrLoad declares only ReadFileEventException.
		try (InputStream in = context.getInputStream()) {
			return new Loaded(context, IOUtils.toByteArray(in));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private record Loaded(OpenedFileContext context, byte[] content) {
	}

	public record Key(Long fileId, String userName, String processId, String activityId) {
	}

}
