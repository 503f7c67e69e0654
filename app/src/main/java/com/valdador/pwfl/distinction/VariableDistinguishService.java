package com.valdador.pwfl.distinction;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/** The distinctions of the search views (pm_variabledistinguish). */
@Service
@Transactional
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class VariableDistinguishService {

    private final SessionFactory sessionFactory;

    public List<VariableDistinguishTable> getVariableDistinguishTablesForView(Long viewId) {
        return sessionFactory.getCurrentSession()
                .createQuery("FROM VariableDistinguishTable WHERE viewId = :viewId ORDER BY id", VariableDistinguishTable.class)
                .setParameter("viewId", viewId).list();
    }
}
