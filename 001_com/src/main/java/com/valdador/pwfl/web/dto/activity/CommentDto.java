/*
 * Copies a stored Comment into a transfer object and attaches the author's user data, looked up by
 * the comment's user id during construction. The no-argument constructor leaves every field null,
 * including author.
 */
package com.valdador.pwfl.web.dto.activity;

import com.valdador.pwfl.web.dto.administration.user.UserDto;
import com.valdador.pwfl.workflow.process.Comment;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Getter
@Setter
public class CommentDto {
	
	private Long id;
	private String processId;
	private String activityId;
	private String userId;
	private String comment;
	private Long timestamp;
	private UserDto author;
	
	public CommentDto(Comment comment) {
		this.id = comment.getId();
		this.processId = comment.getProcessId();
		this.activityId = comment.getActivityId();
		this.userId = comment.getUserId();
		this.comment = comment.getComment();
		this.timestamp = comment.getTimestamp();
		this.author = UserDto.get(this.getUserId());		
	}
}
