package com.valdador.pwfl.administration.application.onedrive;

import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthentication;
import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthenticationDao;
import com.valdador.pwfl.util.EditableServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * OneDrive applications; the default one is the application marked as default configuration,
 * among the given ids when there are any. Microsoft Graph is a server this installation does not
 * reach, so testing an application checks what it needs of the program: a directory name and an
 * active default Graph authentication.
 */
@Service
public class OneDriveApplicationServiceImpl extends EditableServiceImpl<OneDriveApplication, String, OneDriveApplicationDao>
		implements OneDriveApplicationService {

	@Autowired
	private MicrosoftGraphApiAuthenticationDao authenticationDao;

	@Autowired
	public OneDriveApplicationServiceImpl(OneDriveApplicationDao dao) {
		this.dao = dao;
	}

	@Override
	@Transactional(readOnly = true)
	public Optional<OneDriveApplication> findDefaultConfiguration(String... ids) {
		DetachedCriteria dc = DetachedCriteria.forClass(OneDriveApplication.class).add(Restrictions.eq("defaultConfiguration", true));
		if (ids.length > 0) {
			dc.add(Restrictions.in("id", (Object[]) ids));
		}
		return Optional.ofNullable(dao.findOne(dc));
	}

	@Override
	@Transactional(readOnly = true)
	public OneDriveApplicationConnectionResult testApplication(OneDriveApplication application) {
		List<String> errors = new ArrayList<>();
		if (StringUtils.isBlank(application.getDirectoryName())) {
			errors.add("directoryName");
		}
		MicrosoftGraphApiAuthentication authentication = authenticationDao.findOne(DetachedCriteria.forClass(MicrosoftGraphApiAuthentication.class)
				.add(Restrictions.eq("defaultConfiguration", true))
				.add(Restrictions.eq("active", true)));
		if (authentication == null) {
			errors.add("microsoftGraphApiAuthentication");
		}
		return errors.isEmpty() ? new OneDriveApplicationConnectionResult(List.of(application.getName()), new ArrayList<>())
				: new OneDriveApplicationConnectionResult(new ArrayList<>(), errors);
	}
}
