/*
 * Repository for DocumentProtection rows keyed by Long; it declares nothing itself, so every
 * operation it offers is inherited from HibernateEditableDao.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class DocumentProtectionDaoImpl extends HibernateEditableDao<DocumentProtection, Long> implements DocumentProtectionDao {
}
