/*
 * Data access for MicrosoftGraphApiAuthentication records with String ids; every operation is
 * inherited from HibernateEditableDao.
 */
package com.valdador.pwfl.administration.authentication.microsoftGraphApi;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class MicrosoftGraphApiAuthenticationDaoImpl extends HibernateEditableDao<MicrosoftGraphApiAuthentication, String> implements MicrosoftGraphApiAuthenticationDao {

}
