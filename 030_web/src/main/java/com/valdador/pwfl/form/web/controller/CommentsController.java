/*
 * Serves the comment endpoints of a form activity: adding, listing, deleting and exporting
 * comments to PDF. Each handler reads the user id from the session and the locale from
 * LocaleContextHolder, then delegates to CommentsService. CommentService is used only to check
 * whether the user may comment. Add and delete report through SubmitResult and set the
 * auditSuccess request attribute on success. The two export handlers share one PDF header builder.
 * An EmptyPropertyException thrown by any handler here becomes a 400 response with a translated
 * message.
 */
package com.valdador.pwfl.form.web.controller;

import com.valdador.pwfl.form.dto.comments.CommentDto;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.service.CommentsService;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.web.form.CommentForm;
import com.valdador.pwfl.form.web.form.CommentsForm;
import com.valdador.pwfl.form.web.result.SubmitResult;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.workflow.process.CommentService;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping("/form/comments")
@Slf4j
public class CommentsController {

    /**
     * Parsed into the response Content-Type by buildPdfFileHeaders.
     */
    private static final String PDF_CONTENT_TYPE = "application/pdf";

    @Autowired
    private CommentsService commentsService;

    @Autowired
    private CommentService commentService;

    @Autowired
    private FormTranslator formTranslator;

    @Autowired
    private MessageHelperBean messageHelper;

    /**
     * Returns success with the new comment id as its message, or failure with a translated text.
     * The generic error text is the default and is replaced only when the permission check fails,
     * so a null id from the service also yields the generic error.
     */
    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @ResponseBody
    public SubmitResult add(HttpServletRequest request, CommentForm form) {
        SubmitResult result = new SubmitResult();
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        boolean success = false;
        String errorMessage = formTranslator.translateMessage(locale, "Wystapil_blad_podczas_dodawania_komentarza");
        Long commentId = null;
        if(commentService.canUserAddComment(form.getProcessId(), form.getActivityId(), userId)){
            commentId = commentsService.add(form.getProcessId(), form.getActivityId(), form.getComment(), userId);
            success = commentId != null;
        } else {
            errorMessage = formTranslator.translateMessage(locale, "Brak_uprawnien_do_komentowania_zadan");
        }
        if (success) {
            result.setSuccess(true);
            // The id travels as a string, e.g. 42 becomes "42", so clients read it from the
            // message field.
            result.setMessage(String.valueOf(commentId));
            request.setAttribute("auditSuccess", true);
        }
        else {
            result.setSuccess(false);
            result.setMessage(errorMessage);
        }
        return result;
    }

    @RequestMapping(value = "/get", method = RequestMethod.GET)
    @ResponseBody
    public List<CommentDto> get(HttpServletRequest request, @RequestParam(value="processId") String processId,
            @RequestParam(value="activityId") String activityId) {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        return commentsService.getAllForActivity(processId, activityId, userId, locale);
    }

    /**
     * Loads and renders the activity's comments. The sort defaults to date descending and changes
     * only when both property and direction are non-blank. Direction is compared case-sensitively
     * with "ASC", so property=author with direction=asc still sorts by author descending.
     */
    @RequestMapping(value = "exportToPdf", method = RequestMethod.GET)
    public ResponseEntity<byte[]> generate(HttpServletRequest request,
            @RequestParam(value = "processId") String processId, @RequestParam(value = "activityId") String activityId,
            @RequestParam(value = "property") String property, @RequestParam(value = "direction") String direction) {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        Sorter sorter = new Sorter("date", SortDirection.DESC);
        if (StringUtils.isNotBlank(property) && StringUtils.isNotBlank(direction)) {
            sorter.setProperty(property);
            if (direction.equals("ASC"))
                sorter.setDirection(SortDirection.ASC);
        }
        byte[] bytes = commentsService.exportToPdf(processId, activityId, userId, locale, sorter);

        HttpHeaders responseHeaders = buildExportToPdfHeaders(bytes);
        return new ResponseEntity<>(bytes, responseHeaders, HttpStatus.OK);
    }

    /**
     * Renders the comment DTOs bound from the posted form instead of loading them by process and
     * activity, so no user id is passed to the service.
     */
    @RequestMapping(value = "exportToPdf", method = RequestMethod.POST)
    public ResponseEntity<byte[]> generate(CommentsForm form) {
        Locale locale = LocaleContextHolder.getLocale();
        byte[] bytes = commentsService.exportToPdf(form.getDtos(), locale);

        HttpHeaders responseHeaders = buildExportToPdfHeaders(bytes);
        return new ResponseEntity<>(bytes, responseHeaders, HttpStatus.OK);
    }

    @RequestMapping(value = "/delete/{commentId}", method = RequestMethod.DELETE)
    @ResponseBody
    public SubmitResult delete(HttpServletRequest request, @PathVariable("commentId") Long commentId) {
        String userId = FormUtils.getUserIdFromSession(request);
        boolean success = commentsService.delete(userId, commentId);
        SubmitResult result = new SubmitResult();
        result.setSuccess(success);
        if (success) {
            request.setAttribute("auditSuccess", true);
        }
        return result;
    }

    /**
     * Both export handlers build their headers through here, so export download headers change in
     * one place.
     */
    private HttpHeaders buildExportToPdfHeaders(byte[] bytes) {
        return buildPdfFileHeaders(bytes);
    }

    private HttpHeaders buildPdfFileHeaders(byte[] bytes) {
        HttpHeaders responseHeaders = new HttpHeaders();
        responseHeaders.setContentType(MediaType.parseMediaType(PDF_CONTENT_TYPE));
        // ArrayUtils.getLength gives 0 for a null array, so a null export yields a zero
        // Content-Length rather than an exception.
        responseHeaders.setContentLength(ArrayUtils.getLength(bytes));
        // Spring writes this as form-data with the name attachment and the filename eksport.pdf.
        responseHeaders.setContentDispositionFormData("attachment", "eksport.pdf");
        return responseHeaders;
    }

    /**
     * Catches EmptyPropertyException from any handler of this controller and answers 400 with a
     * failed SubmitResult. Its message is the translated key text plus ": " and the property name,
     * e.g. ": comment" for a property named comment. It is logged at info level only.
     */
    @ExceptionHandler(EmptyPropertyException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public SubmitResult handlePositionAlreadyExistException(EmptyPropertyException e) {
        SubmitResult result = new SubmitResult();
        result.setSuccess(false);
        String message = messageHelper.getMessage("Brak_wymaganego_pola") + ": " + e.getProperty();
        result.setMessage(message);
        log.info(message);
        return result;
    }
}
