-- The rows a fresh database needs before the startup configures the system (run after Hibernate has made the tables).
-- The default e-mail configuration that the buffered mail sender and the e-mail service read (entity defaults, no server yet).
INSERT INTO pm_email_config (id, name, defaultconfiguration, smtpportnumber, timeout, usessl, usestarttls, debug,
        emailauthenticationmethod, bufferedsender, maxattempts, period, tryafter, sendcopy, sendcopyrecipientstype)
SELECT nextval('pm_email_config_id_seq'), 'default', true, 0, 30000, false, false, false, 'NONE', false, 5, 10000, 20000,
        false, 'COPY'
WHERE NOT EXISTS (SELECT 1 FROM pm_email_config WHERE defaultconfiguration);
