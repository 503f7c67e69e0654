/*
 * Reads and writes the distinctions stored in pm_variabledistinguish through the current Hibernate
 * session, inside the transaction the class annotation opens for each public call. Saving,
 * updating and replacing a view's distinctions all copy a Distinction onto a table row through
 * fill. Update and delete first load the row through stored, which turns an unknown id into
 * DistinctionNotFoundException.
 */
package com.valdador.pwfl.distinction;

import com.valdador.pwfl.distinction.domain.Distinction;
import com.valdador.pwfl.distinction.exception.DistinctionNotFoundException;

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

    /**
     * Returns the view's rows ordered by id, so the order is the same on every call; a view with
     * none gives an empty list.
     */
    public List<VariableDistinguishTable> getVariableDistinguishTablesForView(Long viewId) {
        return sessionFactory.getCurrentSession()
                .createQuery("FROM VariableDistinguishTable WHERE viewId = :viewId ORDER BY id", VariableDistinguishTable.class)
                .setParameter("viewId", viewId).list();
    }

    /** The distinction, or null when none has the id. */
    public VariableDistinguishTable getVariableDistinguish(Long id) {
        // Session.get returns null for an unknown id rather than throwing, and stored relies on
        // that.
        return sessionFactory.getCurrentSession().get(VariableDistinguishTable.class, id);
    }

    /** Saves a new distinction; its id. */
    public long saveDistinction(Distinction distinction) {
        VariableDistinguishTable table = new VariableDistinguishTable();
        fill(table, distinction);
        // Session.save returns the generated identifier as a Serializable, which here is the Long
        // id from the sequence.
        return (Long) sessionFactory.getCurrentSession().save(table);
    }

    /** Writes the distinction over the stored one of the id. */
    public void updateDistinction(Distinction distinction, Long id) {
        // The loaded row is managed by the session, so the fields fill sets are written when the
        // transaction flushes and no save call is needed. An unknown id throws before anything is
        // changed.
        fill(stored(id), distinction);
    }

    /** The view's distinctions become the given ones, each of the view. */
    public void replaceDistinctionsForView(Long viewId, List<Distinction> distinctions) {
        // The bulk delete must run before the saves, because in the other order it would also
        // remove the new rows. Both steps run in one transaction, so a runtime failure while
        // saving rolls back the delete as well.
        deleteAllVariableDistinguishForView(viewId);
        for (Distinction distinction : distinctions) {
            VariableDistinguishTable table = new VariableDistinguishTable();
            fill(table, distinction);
            // Replaces the view id that fill copied from the distinction, so every saved row
            // belongs to viewId whatever the distinction carried.
            table.setViewId(String.valueOf(viewId));
            sessionFactory.getCurrentSession().save(table);
        }
    }

    public void deleteAllVariableDistinguishForView(Long viewId) {
        sessionFactory.getCurrentSession().createQuery("DELETE FROM VariableDistinguishTable WHERE viewId = :viewId")
                .setParameter("viewId", viewId).executeUpdate();
    }

    public void deleteVariableDistinguish(Long id) {
        sessionFactory.getCurrentSession().delete(stored(id));
    }

    private VariableDistinguishTable stored(Long id) {
        VariableDistinguishTable table = getVariableDistinguish(id);
        if (table == null) {
            throw new DistinctionNotFoundException(id);
        }
        return table;
    }

    private static void fill(VariableDistinguishTable table, Distinction distinction) {
        // A null view id stays null instead of becoming the text "null", which setViewId would
        // fail to parse back into a Long.
        table.setViewId(distinction.viewId() == null ? null : String.valueOf(distinction.viewId()));
        table.setVariableId(distinction.variableId());
        table.setVariableName(distinction.variableName());
        // All conditions go into the variable value column as a single JSON text.
        table.setVariableValue(DistinctionMapper.json(distinction.conditions()));
        table.setVariableViewType(distinction.displayType());
        table.setVariableFormat(distinction.displayFormat());
        table.setColor(distinction.color());
        table.setBackgroundColor(distinction.backgroundColor());
        table.setIcon(distinction.icon());
    }
}
