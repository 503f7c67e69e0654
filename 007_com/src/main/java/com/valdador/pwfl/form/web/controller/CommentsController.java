/*
 * Serves the comment endpoints of a form activity: adding, listing, exporting to PDF and deleting
 * comments. Each handler takes the locale from LocaleContextHolder and the user id from the
 * session through FormUtils, then delegates to CommentsService. The add and delete handlers wrap
 * the service's boolean outcome in a SubmitResult, the list handler returns the service's list as
 * the response body, and the export returns the service's bytes as a PDF download. Successful adds
 * and deletes also set the auditSuccess request attribute.
 */
package com.valdador.pwfl.form.web.controller;

import com.valdador.pwfl.form.dto.comments.CommentDto;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.service.CommentsService;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.web.form.CommentForm;
import com.valdador.pwfl.form.web.result.SubmitResult;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/form/comments")
public class CommentsController {
	
	private static final String PDF_CONTENT_TYPE = "application/pdf";
	
	@Autowired
	private CommentsService commentsService;
	
	@Autowired
	private FormTranslator formTranslator;
	
	@RequestMapping(value = "/add", method = RequestMethod.POST)
	@ResponseBody
	public SubmitResult add(HttpServletRequest request, CommentForm form) {
		SubmitResult result = new SubmitResult();
		Locale locale = LocaleContextHolder.getLocale();
		String userId = FormUtils.getUserIdFromSession(request);
		
		boolean success = commentsService.add(form.getProcessId(), form.getActivityId(), form.getComment(), userId);
		if (success) {
			result.setSuccess(true);
			request.setAttribute("auditSuccess", Boolean.TRUE);
		} else {
			result.setSuccess(false);
			result.setMessage(formTranslator.translateMessage(locale, "Wystapil_blad_podczas_dodawania_komentarza"));
		}
		
		return result;
	}
	
	
	@RequestMapping(value = "/get", method = RequestMethod.GET)
	@ResponseBody
	public List<CommentDto> get(HttpServletRequest request, @RequestParam("processId") String processId, @RequestParam("activityId") String activityId) {
		Locale locale = LocaleContextHolder.getLocale();
		String userId = FormUtils.getUserIdFromSession(request);
		
		// The user id and locale go to the service with the process and activity ids, and the
		// returned list is serialized as the response body.
		return commentsService.getAllForActivity(processId, activityId, userId, locale);
	}
	
	
	@RequestMapping(value="exportToPdf", method = RequestMethod.GET)
	public ResponseEntity<byte[]> generate(HttpServletRequest request, @RequestParam("processId") String processId, @RequestParam("activityId") String activityId) {
		Locale locale = LocaleContextHolder.getLocale();
		String userId = FormUtils.getUserIdFromSession(request);
		byte[] bytes = commentsService.exportToPdf(processId, activityId, userId, locale);
		
		HttpHeaders responseHeaders = buildHeaders(bytes, PDF_CONTENT_TYPE, "eksport.pdf");
		return new ResponseEntity<byte[]>(bytes, responseHeaders, HttpStatus.OK);
	}
	
	
	@RequestMapping(value = "/delete/{commentId}", method = RequestMethod.DELETE)
	@ResponseBody
	public SubmitResult delete(HttpServletRequest request, @PathVariable("commentId") Long commentId) {
		Locale locale = LocaleContextHolder.getLocale();
		String userId = FormUtils.getUserIdFromSession(request);
		
		// Only a successful delete gets a message and the audit attribute. A failed delete returns
		// success false with no message.
		boolean success = commentsService.delete(userId, commentId);
		SubmitResult result = new SubmitResult();
		result.setSuccess(success);
		if (success) {
			result.setMessage(formTranslator.translateMessage(locale, "Komentarz_zostal_usuniety"));
			request.setAttribute("auditSuccess", Boolean.TRUE);
		}
			
		return result;
	}
	
	/** Prepare header for attachment file ready to download */
	private HttpHeaders buildHeaders(byte[] bytes, String contentType, String filename) {
		HttpHeaders responseHeaders = new HttpHeaders(); 
		responseHeaders.setContentType(MediaType.parseMediaType(contentType));
		// ArrayUtils.getLength returns 0 for a null array, so a null export gives Content-Length 0
		// instead of throwing.
		responseHeaders.setContentLength(ArrayUtils.getLength(bytes));
		// Spring writes a form-data Content-Disposition whose name is attachment and whose
		// filename is the given one, here eksport.pdf.
		responseHeaders.setContentDispositionFormData("attachment", filename);
		return responseHeaders;
	}
}
