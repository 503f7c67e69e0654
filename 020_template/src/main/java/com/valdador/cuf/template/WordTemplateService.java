/*
 * Fills a stored document template with a workflow process's or activity's context values and
 * writes the result to a given file as PDF or DOCX. The public overloads all pass through the
 * private generate method. It looks up the template by name and loads the context from the
 * activity when an activity id is given, or from the process otherwise. It then overlays any
 * caller mappings and passes the paths and context to PrepeareDoc. generateAndAttach builds the
 * document in a temporary file, archives and attaches it, and returns the archived file's id.
 */
package com.valdador.cuf.template;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.database.DocumentTemplateTable;
import com.valdador.cuf.util.TemporaryFile;
import com.valdador.cuf.util.template.WordTemplateUtil;
import com.valdador.cuf.web.dto.template.DocumentInfo;
import com.valdador.cuf.web.dto.template.WordTemplateForm;
import com.valdador.plugin.framework.service.Provides;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.util.Map;

import javax.persistence.NoResultException;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Provides(WordTemplateService.class)
public class WordTemplateService {

    @Autowired
    private ProcessService processService;
    
    @Autowired
    private ActivityService activityService;

    @Autowired
    private DocumentTemplateService templateService;

    /**
     * PDF is the only value that sets the conversion flag passed to PrepeareDoc; DOCX leaves it
     * false.
     */
    public static enum OutputFormat {
        PDF, DOCX
    };

    public static enum DocumentOwner {
        Administrator
    };

    private void generate(File output, String templateName, String processId, String activityId, Map<String, Object> mappings, OutputFormat format) throws NoResultException {
        DocumentTemplateTable template = templateService.getByName(templateName);

        // An unknown template name fails here, before any context is loaded or any output is
        // written.
        if (template == null) {
            throw new IllegalArgumentException("Document template with name [" + templateName + "] not found");
        }

        String templatePath = template.getTemplatePath();
        String outputPath = output.getAbsolutePath();

        Map<String, Object> context = null;
        // The process-level overloads pass a null activity id, so they always take the process
        // context.
        if (activityId != null) {
            context = activityService.getActivityContext(processId, activityId);
        } else {
            context = processService.getProcessContext(processId);
        }

        // Null or empty mappings skip the overlay. Otherwise putAll replaces same-named context
        // keys, so a caller mapping "name"→"X" wins over the context's "name".
        if (mappings != null && !mappings.isEmpty()) {
            context.putAll(mappings);
        }

        PrepeareDoc.prepareDocument(templatePath, outputPath, context, null, "@", processId, null, null, (format == OutputFormat.PDF));
    }

    public void generateForProcess(File output, String templateName, String processId, OutputFormat format) {
        generate(output, templateName, processId, null, null, format);
    }

    public void generateForProcess(File output, String templateName, String processId, Map<String, Object> mappings, OutputFormat format) {
        generate(output, templateName, processId, null, mappings, format);
    }

    public void generateForActivity(File output, String templateName, String processId, String activityId, OutputFormat format) {
        generate(output, templateName, processId, activityId, null, format);
    }

    public void generateForActivity(File output, String templateName, String processId, String activityId, Map<String, Object> mappings, OutputFormat format) {
        generate(output, templateName, processId, activityId, mappings, format);
    }

    public DocumentInfo generateAndAttach(WordTemplateForm config) throws Exception {
        DocumentInfo doc = new DocumentInfo();
        File document = TemporaryFile.create();

        try {
            // The document is always built from the process context. config's activity id is used
            // only when archiving and attaching below.
            generateForProcess(document, config.getTemplate(), config.getProcessId(), config.getMappings(), config.getFormat());

            WfDocument wfDoc = WordTemplateUtil.archiveAndAttachToProcess(document, config.getProcessId(), config.getActivityId(),
                    config.getDocumentClass(), config.getTemplate(), config.getFormat(), config.isAttachToProcess(), config.isNewVersion());
            // The returned id is that of the archived file, not of the temporary file.
            doc.setId(wfDoc.getFile().getId());

        } finally {
            // Runs after success or failure and swallows delete errors, so a failed cleanup never
            // hides the result or the original exception.
            FileUtils.deleteQuietly(document);
        }

        return doc;
    }

}
