--liquibase formatted sql
--changeset test:broken
INSERT INTO no_such_table (name) VALUES ('x');
