package com.valdador.cuf.mail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * A mail whose body is an HTML template file with its variables filled in: each "@name@" in the
 * template becomes the value of variable "name".
 */
@Getter
@Setter
public class TemplateMailContent extends MailContent {

	private String templatePath;
	private Map<String, String> variables = new HashMap<String, String>();

	@Override
	public String getBody() throws IOException {
		String body = FileUtils.readFileToString(new File(templatePath), StandardCharsets.UTF_8);
		for (Map.Entry<String, String> variable : variables.entrySet()) {
			body = body.replace("@" + variable.getKey() + "@", variable.getValue() == null ? "" : variable.getValue());
		}
		return body;
	}
}
