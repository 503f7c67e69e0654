package com.valdador.pwfl.administration.email;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

/**
 * A message for {@link EmailService}: the body is the template file, else the template stream,
 * else the content; params replace their keys in subject and body.
 */
@Getter
@Builder
@ToString(exclude = "templateInputStream")
public class EmailMessage {

	@Singular
	private List<String> recipients;
	@Singular
	private List<String> copyRecipients;
	@Singular
	private List<String> hiddenCopyRecipients;
	private String subject;
	private String content;
	private File template;
	private InputStream templateInputStream;
	private Map<String, String> params;
	private boolean isHtml;
	private boolean test;
	private List<EmailAttachment> attachments;
	private EmailInfo emailInfo;
}
