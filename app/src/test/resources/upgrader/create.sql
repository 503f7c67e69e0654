--liquibase formatted sql
--changeset test:create
CREATE TABLE upgrader_item (name VARCHAR(50));
