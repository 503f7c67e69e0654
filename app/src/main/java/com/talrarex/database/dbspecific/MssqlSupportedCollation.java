package com.talrarex.database.dbspecific;

/**
 * Collations of an empty Microsoft SQL Server database the system accepts: case insensitive and
 * accent sensitive.
 */
public enum MssqlSupportedCollation {
    Polish_CI_AS,
    Polish_100_CI_AS,
    SQL_Latin1_General_CP1_CI_AS,
    Latin1_General_CI_AS,
    Latin1_General_100_CI_AS
}
