/*
 * Saves and updates configurations after validating them, gives new rows a UUID and clears the
 * default flag on every other row when one is marked default. Refresh tokens live in their own
 * table, one per configuration id. They are written by saveRefreshToken and read back by
 * testConnection.
 */
package com.valdador.pwfl.administration.authentication.googleApi;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeRequestUrl;
import com.google.api.client.googleapis.auth.oauth2.GoogleOAuthConstants;
import com.valdador.pwfl.administration.configuration.SystemPropertiesHelper;
import com.valdador.pwfl.google.drive.GoogleDriveRefreshToken;
import com.valdador.pwfl.google.drive.GoogleDriveRefreshTokenDao;
import com.valdador.pwfl.util.EditableServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Google API configurations (one of them the default) and their refresh tokens. Google's
 * servers cannot be reached from here: a configuration's test checks what its method needs (a
 * service account's key, an OAuth client's secret and the refresh token its sign-in left), and the
 * OAuth address is made from the configuration for the browser to open.
 */
@Service
public class GoogleApiAuthenticationServiceImpl extends EditableServiceImpl<GoogleApiAuthentication, String, GoogleApiAuthenticationDao>
		implements GoogleApiAuthenticationService {

	/**
	 * The one scope requested is full Google Drive access.
	 */
	private static final List<String> SCOPES = Collections.singletonList("https://www.googleapis.com/auth/drive");

	@Autowired
	private GoogleDriveRefreshTokenDao refreshTokenDao;
	@Autowired
	private SystemPropertiesHelper systemPropertiesHelper;

	@Autowired
	public GoogleApiAuthenticationServiceImpl(GoogleApiAuthenticationDao dao) {
		this.dao = dao;
	}

	@Override
	@Transactional
	public String save(GoogleApiAuthentication authentication) {
		// Validation must come before keepOneDefault, which unboxes getDefaultConfiguration and
		// would throw on null. Validation sets that null to false.
		validate(authentication);
		// A blank id, not only a null one, is replaced by a random UUID.
		if (StringUtils.isBlank(authentication.getId())) {
			authentication.setId(UUID.randomUUID().toString());
		}
		keepOneDefault(authentication);
		return super.save(authentication);
	}

	@Override
	@Transactional
	public void update(GoogleApiAuthentication authentication) {
		validate(authentication);
		keepOneDefault(authentication);
		// Unlike save, no id is generated here.
		dao.merge(authentication);
	}

	@Override
	@Transactional(readOnly = true)
	public Optional<GoogleApiAuthentication> findDefaultConfiguration(String... pars) {
		// Only rows that are both default and active qualify.
		DetachedCriteria dc = DetachedCriteria.forClass(GoogleApiAuthentication.class)
				.add(Restrictions.eq("defaultConfiguration", true))
				.add(Restrictions.eq("active", true));
		// Given ids narrow the search to those rows. Without ids, any default active row
		// qualifies. An empty Optional is returned when nothing matches.
		if (pars.length > 0) {
			dc.add(Restrictions.in("id", (Object[]) pars));
		}
		return Optional.ofNullable(dao.findOne(dc));
	}

	@Override
	public String getOauthUrl(GoogleApiAuthentication authentication) {
		if (StringUtils.isBlank(authentication.getClientId())) {
			throw new GoogleApiAuthenticationException("clientId");
		}
		// A blank authUri falls back to Google's standard authorization server address.
		String authUri = StringUtils.defaultIfBlank(authentication.getAuthUri(), GoogleOAuthConstants.AUTHORIZATION_SERVER_URL);
		// The redirect goes to this application's callback path under the configured base link.
		// Offline access makes Google return a refresh token with the code, which saveRefreshToken
		// then stores.
		return new GoogleAuthorizationCodeRequestUrl(authUri, authentication.getClientId(),
				systemPropertiesHelper.prepareHttpLinkParameter() + "/api/googleOauth2/callback", SCOPES)
				.setAccessType("offline")
				.build();
	}

	@Override
	@Transactional
	public GoogleApiConnectionResult connect(GoogleApiAuthentication authentication) {
		GoogleApiConnectionResult result = testConnection(authentication);
		// The flag is set on the stored row, not on the argument. A configuration without an id is
		// only tested, never activated, and no explicit save follows.
		GoogleApiAuthentication stored = StringUtils.isBlank(authentication.getId()) ? null : dao.get(authentication.getId());
		if (result.isSuccess() && stored != null) {
			stored.setActive(true);
		}
		return result;
	}

	@Override
	@Transactional(readOnly = true)
	public GoogleApiConnectionResult testConnection(GoogleApiAuthentication authentication) {
		List<String> missing = new ArrayList<>();
		// Any method other than WORKSPACE, null included, is checked as an OAuth client.
		if (authentication.getAuthenticationMethod() == GoogleApiAuthenticationMethod.WORKSPACE) {
			addIfBlank(missing, "clientEmail", authentication.getClientEmail());
			addIfBlank(missing, "privateKey", authentication.getPrivateKey());
			addIfBlank(missing, "tokenUri", authentication.getTokenUri());
		} else {
			addIfBlank(missing, "clientId", authentication.getClientId());
			addIfBlank(missing, "clientSecret", authentication.getClientSecret());
			// With a null id no token is looked up, so an unsaved OAuth configuration always
			// misses refreshToken.
			if (refreshToken(authentication.getId()) == null) {
				missing.add("refreshToken");
			}
		}
		// For example, an OAuth configuration with a client id but no secret and no token gives
		// the error "clientSecret, refreshToken".
		return missing.isEmpty() ? GoogleApiConnectionResult.success() : GoogleApiConnectionResult.error(String.join(", ", missing));
	}

	/** Called with the token first and the configuration's id second, as the OAuth callbacks pass them. */
	@Override
	@Transactional
	public void saveRefreshToken(String refreshToken, String id) {
		GoogleDriveRefreshToken stored = refreshToken(id);
		// One token row per configuration: a new row is inserted the first time, and later calls
		// overwrite the stored row's token.
		if (stored == null) {
			refreshTokenDao.save(GoogleDriveRefreshToken.builder().googleApiAuthId(id).refreshToken(refreshToken).build());
		} else {
			stored.setRefreshToken(refreshToken);
		}
	}

	private GoogleDriveRefreshToken refreshToken(String id) {
		return id == null ? null : refreshTokenDao.findOne(DetachedCriteria.forClass(GoogleDriveRefreshToken.class)
				.add(Restrictions.eq("googleApiAuthId", id)));
	}

	private void validate(GoogleApiAuthentication authentication) {
		if (StringUtils.isBlank(authentication.getName())) {
			throw new GoogleApiAuthenticationException("name");
		}
		if (authentication.getAuthenticationMethod() == null) {
			throw new GoogleApiAuthenticationException("authenticationMethod");
		}
		if (authentication.getDefaultConfiguration() == null) {
			authentication.setDefaultConfiguration(false);
		}
	}

	private void keepOneDefault(GoogleApiAuthentication authentication) {
		// Runs only when this configuration is marked default. Every other default row is loaded
		// and its flag cleared, with no explicit save call.
		if (authentication.getDefaultConfiguration()) {
			for (GoogleApiAuthentication other : dao.findByCriteria(DetachedCriteria.forClass(GoogleApiAuthentication.class)
					.add(Restrictions.eq("defaultConfiguration", true)))) {
				// The row with the same id is skipped, so saving the current default again keeps
				// it default.
				if (!other.getId().equals(authentication.getId())) {
					other.setDefaultConfiguration(false);
				}
			}
		}
	}

	private static void addIfBlank(List<String> missing, String name, String value) {
		// Blank covers null, empty and whitespace-only values.
		if (StringUtils.isBlank(value)) {
			missing.add(name);
		}
	}
}
