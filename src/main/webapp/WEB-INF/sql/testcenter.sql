-- The database `testcenter`: the tables of the program's own Hibernate mappings and JDBC code.
-- Each part adds its tables in its own section below.
SET NAMES utf8;

