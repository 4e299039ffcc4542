-- Stand-in for the Oracle objects the library reads (see README): loaded into the MariaDB
-- database nuf_ora by stubs/mariadb.sh.

-- The tables and columns of this database, named in upper case as Oracle's dictionary does.
CREATE VIEW user_tables AS
    SELECT UPPER(table_name) AS table_name
    FROM information_schema.tables WHERE table_schema = DATABASE();

CREATE VIEW user_tab_columns AS
    SELECT UPPER(table_name) AS table_name, UPPER(column_name) AS column_name
    FROM information_schema.columns WHERE table_schema = DATABASE();

-- dbms_session.set_identifier and dbms_application_info.set_client_info keep their value in a
-- session variable, so a test can read back what was set on the connection.
CREATE PROCEDURE dbms_session.set_identifier(v VARCHAR(200)) SET @client_identifier = v;

CREATE PROCEDURE dbms_application_info.set_client_info(v VARCHAR(200)) SET @client_info = v;
