--liquibase formatted sql
--changeset test:fill
INSERT INTO upgrader_item (name) VALUES ('filled');
