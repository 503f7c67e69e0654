package com.valdador.pwfl.start;

import org.hibernate.dialect.PostgreSQL10Dialect;

/**
 * The PostgreSQL dialect of the session factory the start builds. Its schema update looks only at
 * the sequences of the connection's own schema, so that a sequence of the same name in another
 * schema of the database does not stand for a missing one.
 */
public class PostgreSQLSchemaDialect extends PostgreSQL10Dialect {

    @Override
    public String getQuerySequencesString() {
        return "select * from information_schema.sequences where sequence_schema = current_schema()";
    }
}
