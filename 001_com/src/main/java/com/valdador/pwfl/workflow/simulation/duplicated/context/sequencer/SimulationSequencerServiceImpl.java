/*
 * Hands out numbers from named database sequences and creates a sequence on first use. nextValue
 * validates the name, checks INFORMATION_SCHEMA.SEQUENCES for it, and creates it if absent. It
 * then reads NEXTVAL, all within one Hibernate transaction.
 */
package com.valdador.pwfl.workflow.simulation.duplicated.context.sequencer;

import com.talrarex.database.hibernate.query.SimpleQuery;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;

@RequiredArgsConstructor(
        onConstructor_ = { @Autowired }
)
public class SimulationSequencerServiceImpl implements SimulationSequencerService {

    // Sequence names are concatenated into SQL, so only identifier characters are accepted
    private static final Pattern SEQUENCE_NAME_PATTERN = Pattern.compile("[\\p{L}\\p{N}_.]*");

    private final TransactionWrapper transactionWrapper;

    static {
        SimulationUtils.assertIsInSimulation();
    }

    // Uses a start value of 1 and an increment of 1, so the first call for a new name returns 1,
    // then 2, and so on.
    public long getNextSequenceValue(String sequenceName) {
        return nextValue(sequenceName, 1, 1);
    }

    public long nextValue(String sequenceName, int initialValue, int incrementValue) {
        // A name such as "order_seq" or "app.order_seq" passes. One containing a quote, space or
        // semicolon throws before any query runs.
        if (sequenceName != null && !SEQUENCE_NAME_PATTERN.matcher(sequenceName).matches()) {
            throw new IllegalArgumentException("Invalid sequence name");
        }
        return transactionWrapper.doInHibernateTransaction(session -> {
            // The name is compared upper-cased, and uniqueResult returns null when no row matches.
            SimpleQuery simpleQuery = new SimpleQuery("SELECT 1 FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME = UPPER('" + sequenceName + "')");
            Object sequenceExists = simpleQuery.uniqueResult(session);
            if (sequenceExists == null) {
                createSequence(session, sequenceName, initialValue, incrementValue);
            }
            // Maps the nextval column to a LONG so the result can be cast to Long.
            Object[][] scalars = {{"nextval", StandardBasicTypes.LONG}};
            simpleQuery = new SimpleQuery("SELECT NEXTVAL('" + sequenceName + "') AS nextval", scalars);
            return (Long) simpleQuery.uniqueResult(session);
        });
    }

    // Start and increment take effect only when the sequence is created. For example,
    // nextValue("x", 100, 10) creates x starting at 100 and returns 100; later calls keep that
    // sequence's settings whatever arguments they pass.
    private void createSequence(Session session, String sequenceName, int initialValue, int incrementValue) {
        String query = "CREATE SEQUENCE " + sequenceName +
                " START WITH " + initialValue +
                " INCREMENT BY " + incrementValue;
        session.createSQLQuery(query).executeUpdate();
    }

}
