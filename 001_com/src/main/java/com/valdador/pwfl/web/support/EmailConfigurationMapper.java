/*
 * Builds an EmailConfiguration entity from the add-or-update form DTO, trimming text fields and
 * copying the rest unchanged. The DTO's id is carried over, so the same mapping serves new and
 * existing configurations. An optional OAuth2 connection id is resolved through
 * OAuth2ConnectionService.
 */
package com.valdador.pwfl.web.support;

import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2ConnectionService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.administration.email.AddOrUpdateEmailConfigurationDto;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor(onConstructor = @__({@Autowired}))
public class EmailConfigurationMapper {

	private final OAuth2ConnectionService oAuth2ConnectionService;
	private final MessageHelperBean messageHelperBean;

	/**
	 * Creates new {@link EmailConfiguration} object from {@link AddOrUpdateEmailConfigurationDto} object.
	 *
	 * @param addOrUpdateEmailConfigurationDto Object from which the {@link EmailConfiguration} object will be created.
	 * @return {@link EmailConfiguration} object created based on {@link AddOrUpdateEmailConfigurationDto} object.
	 */
	public EmailConfiguration toEntity(AddOrUpdateEmailConfigurationDto addOrUpdateEmailConfigurationDto) {
		// StringUtils.trim is null-safe: a null text field stays null and " mail.example " becomes
		// "mail.example", while numbers, flags and method and type values pass through untouched.
		EmailConfiguration emailConfiguration = EmailConfiguration.builder()
				.id(addOrUpdateEmailConfigurationDto.getId())
				.name(StringUtils.trim(addOrUpdateEmailConfigurationDto.getName()))
				.email(StringUtils.trim(addOrUpdateEmailConfigurationDto.getEmail()))
				.defaultConfiguration(addOrUpdateEmailConfigurationDto.isDefaultConfiguration())
				.mailServer(StringUtils.trim(addOrUpdateEmailConfigurationDto.getMailServer()))
				.smtpMailServer(StringUtils.trim(addOrUpdateEmailConfigurationDto.getSmtpMailServer()))
				.smtpPortNumber(addOrUpdateEmailConfigurationDto.getSmtpPortNumber())
				.sourceAddress(StringUtils.trim(addOrUpdateEmailConfigurationDto.getSourceAddress()))
				.timeout(addOrUpdateEmailConfigurationDto.getTimeout())
				.mailUser(StringUtils.trim(addOrUpdateEmailConfigurationDto.getMailUser()))
				.useSSL(addOrUpdateEmailConfigurationDto.isUseSSL())
				.useStartTLS(addOrUpdateEmailConfigurationDto.isUseStartTLS())
				.smtpUser(StringUtils.trim(addOrUpdateEmailConfigurationDto.getSmtpUser()))
				.encryptedUserPassword(StringUtils.trim(addOrUpdateEmailConfigurationDto.getUserPassword()))
				.debug(addOrUpdateEmailConfigurationDto.isDebug())
				.emailAuthenticationMethod(addOrUpdateEmailConfigurationDto.getEmailAuthenticationMethod())
				.bufferedSender(addOrUpdateEmailConfigurationDto.isBufferSender())
				.maxAttempts(addOrUpdateEmailConfigurationDto.getMaxAttempts())
				.period(addOrUpdateEmailConfigurationDto.getPeriod())
				.tryAfter(addOrUpdateEmailConfigurationDto.getTryAfter())
				.sendCopy(addOrUpdateEmailConfigurationDto.isSendCopy())
				.sendCopyRecipients(StringUtils.trim(addOrUpdateEmailConfigurationDto.getSendCopyRecipients()))
				.sendCopyRecipientsType(addOrUpdateEmailConfigurationDto.getSendCopyRecipientsType())
				.build();

		// With no connection id the field stays unset; an id that OAuth2ConnectionService cannot
		// find fails the mapping with a ServiceException naming the id, so no configuration refers
		// to a missing connection.
		if (addOrUpdateEmailConfigurationDto.getOauth2Connection() != null) {
			OAuth2Connection oAuth2Connection = Optional.ofNullable(oAuth2ConnectionService.get(addOrUpdateEmailConfigurationDto.getOauth2Connection()))
					.orElseThrow(() -> new ServiceException(
							messageHelperBean.getMessage(
									"Nie_znaleziono_polaczenia_OAuth_o_podanym_identyfikatorze",
									addOrUpdateEmailConfigurationDto.getOauth2Connection()
							)
					));
			emailConfiguration.setOauth2Connection(oAuth2Connection);
		}
		return emailConfiguration;
	}
}
