/*
 * A repository for stored Microsoft Graph refresh tokens keyed by Long ids; all of its operations
 * come from HibernateEditableDao.
 */
package com.valdador.pwfl.microsoft.graph;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class MicrosoftGraphRefreshTokenDaoImpl extends HibernateEditableDao<MicrosoftGraphRefreshToken, Long> implements MicrosoftGraphRefreshTokenDao {

}
