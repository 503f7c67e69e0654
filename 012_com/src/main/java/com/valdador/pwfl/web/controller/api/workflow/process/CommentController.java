/*
 * Serves comment endpoints under /comments, delegating all storage to CommentService and returning
 * comments as CommentDto objects. Posting a comment stamps the logged-in user and the current time
 * on it before saving. Reads go either by comment id or through the query endpoint, which picks
 * activity or process filtering. Delete passes the id straight to the service.
 */
package com.valdador.pwfl.web.controller.api.workflow.process;

import com.valdador.pwfl.web.dto.activity.CommentDto;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/comments")
public class CommentController {
	
	@Autowired
	private CommentService commentService;
	
	@RequestMapping(method = RequestMethod.POST)
	@ResponseBody
	public CommentDto add(@RequestBody Comment comment){
		// The user id comes from the session, so any userId sent in the request body is
		// overwritten on the next line.
		String userId = SessionUtils.getLoggedUserName();
		
		comment.setUserId(userId);
		
		// Timestamp is the current time in epoch milliseconds.
		comment.setTimestamp(new Date().getTime());
		
		Long commentId = commentService.createComment(comment);
		
		// The DTO is built from the same comment object the service received. A null id from the
		// service yields a null response body.
		return commentId != null ? new CommentDto(comment) : null;
	}
	
	@Transactional
	@RequestMapping(value = "query", method = RequestMethod.GET)
	@ResponseBody
	public List<CommentDto> query(@RequestParam(required = false) String processId, @RequestParam(required = false) String activityId){
		// At least one filter must be non-blank. Empty or whitespace-only values count as missing.
		if(StringUtils.isBlank(processId) && StringUtils.isBlank(activityId)){
			throw new IllegalArgumentException("Nie podano processId i activityId");
		}
		// activityId wins when both are given: processId=p1 with activityId=a1 returns only a1's
		// comments.
		if(StringUtils.isNotBlank(activityId)){
			List<Comment> comments = commentService.getCommentsForActivity(activityId);
			return commentsToDto(comments);
		} else {
			List<Comment> comments = commentService.getCommentsForProcess(processId);
			return commentsToDto(comments);
		}
	}
	
	private List<CommentDto> commentsToDto(List<Comment> comments){
		return comments.stream()
				.map(CommentDto::new)
				.collect(Collectors.toList());
	}
	
	@RequestMapping(value = "/{commentId}", method = RequestMethod.GET)
	@ResponseBody
	@Transactional
	public CommentDto get(@PathVariable Long commentId){
		Comment comment = commentService.get(commentId);
		
		// An unknown id gives a null body rather than an error status.
		if(comment == null){
			return null;
		}
		return new CommentDto(comment);
	}
	
	@RequestMapping(value = "/{commentId}", method = RequestMethod.DELETE)
	@ResponseBody
	public void delete(@PathVariable Long commentId){
		commentService.deleteById(commentId);
	}
}
