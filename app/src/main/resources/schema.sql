-- The tables that only the program's own SQL uses (the others come from the Hibernate mappings); run after Hibernate
-- has made its tables, before initial-data.sql.

-- Conditional protections of document classes: the documents a user or group ("true"/"false" in isgroup) may see,
-- as a condition on the class's index columns (e.g. idx17 = 'ABC'), or the class's interface protector.
CREATE TABLE IF NOT EXISTS pm_docclassconditionprotection (
    id BIGSERIAL PRIMARY KEY,
    docclassid BIGINT NOT NULL,
    userid VARCHAR(255),
    isgroup VARCHAR(10),
    conditiontype VARCHAR(50),
    condition TEXT,
    protector VARCHAR(255)
);

-- The e-mail archiver's counter of the archived mails' file names (archivedEmail_<n>.eml).
CREATE SEQUENCE IF NOT EXISTS pm_idx_emailarchiver;

-- The SPNEGO realm of a domain (LDAP server) that its Kerberos principals carry, read with the domain by DBManagement.
ALTER TABLE pm_domainservers ADD COLUMN IF NOT EXISTS domainspnego VARCHAR(255);
