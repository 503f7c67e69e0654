package com.valdador.pwfl.administration.email.oauth.client;

import com.valdador.pwfl.util.EditableServiceImpl;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * OAuth 2.0 clients the mail configurations sign in through, each known by its unique name.
 */
@Service
public class OAuth2ClientServiceImpl extends EditableServiceImpl<OAuth2Client, Long, OAuth2ClientDao> implements OAuth2ClientService {

	@Autowired
	public OAuth2ClientServiceImpl(OAuth2ClientDao dao) {
		this.dao = dao;
	}

	/**
	 * A client needs its name, client id, authentication method and the authorization and token
	 * addresses; its name may
	 * be taken by no other client than the existing one it replaces.
	 */
	@Override
	@Transactional(readOnly = true)
	public void validate(OAuth2Client client, OAuth2Client existingClient) {
		require("name", client.getName());
		require("clientId", client.getClientId());
		require("authorizationUrl", client.getAuthorizationUrl());
		require("tokenUrl", client.getTokenUrl());
		if (client.getAuthenticationMethod() == null) {
			throw new EmptyPropertyException("authenticationMethod", "authenticationMethod");
		}
		boolean renamed = existingClient == null || !Objects.equals(existingClient.getName(), client.getName());
		if (renamed && dao.existsClientWithName(client.getName())) {
			throw new ServiceException(client.getName());
		}
	}

	@Override
	@Transactional(readOnly = true)
	public Optional<OAuth2Client> findByName(String name) {
		return dao.findByName(name);
	}

	private static void require(String property, String value) {
		if (StringUtils.isBlank(value)) {
			throw new EmptyPropertyException(property, property);
		}
	}
}
