-- The database `testcenter`: the tables of the program's own Hibernate mappings and JDBC code.
-- Each part adds its tables in its own section below.
SET NAMES utf8;

-- part g1
-- Bug workflow engine (org.rennotra; Workflow.hbm.xml). Also in TC_blank.sql: getDatabase(projectId).
CREATE TABLE IF NOT EXISTS sw_role (roleid INT NOT NULL PRIMARY KEY, name VARCHAR(100));
CREATE TABLE IF NOT EXISTS `user` (userid INT NOT NULL PRIMARY KEY, name VARCHAR(100), roleid INT);
CREATE TABLE IF NOT EXISTS `group` (groupid INT NOT NULL PRIMARY KEY, name VARCHAR(100));
CREATE TABLE IF NOT EXISTS usergroupref (userid INT NOT NULL, groupid INT NOT NULL, PRIMARY KEY (userid, groupid));
CREATE TABLE IF NOT EXISTS workflow (workflowid INT NOT NULL PRIMARY KEY, name VARCHAR(100), templeteid INT);
CREATE TABLE IF NOT EXISTS status (statusid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, id INT, name VARCHAR(100), workflowid INT, KEY (workflowid));
CREATE TABLE IF NOT EXISTS activity (activityid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, id INT, name VARCHAR(100), status INT,
  userref INT, userreftype TINYINT DEFAULT 0, ispassed TINYINT DEFAULT 0, workflowid INT, KEY (workflowid), KEY (userref));
CREATE TABLE IF NOT EXISTS route (routeid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, id INT, name VARCHAR(100), workflowid INT, KEY (workflowid));
CREATE TABLE IF NOT EXISTS nextstatus (activityid INT NOT NULL, nextstatusid INT NOT NULL, PRIMARY KEY (activityid, nextstatusid));
CREATE TABLE IF NOT EXISTS acttransitionto (transitionid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, activityid INT, target TINYINT, targetid INT, KEY (activityid));
CREATE TABLE IF NOT EXISTS rttransitionto (transitionid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, routeid INT, target TINYINT, targetid INT, KEY (routeid));
CREATE TABLE IF NOT EXISTS actpriviousactivity (srcactivityid INT, taractivityid INT, activityid INT, routeid INT);
CREATE TABLE IF NOT EXISTS rtpriviousactivity (routeid INT NOT NULL, activityid INT NOT NULL, PRIMARY KEY (routeid, activityid));
CREATE TABLE IF NOT EXISTS appdata (appdataid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, workflowid INT, activityid INT);
CREATE TABLE IF NOT EXISTS attachment (attachmentid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, activityid INT);
CREATE TABLE IF NOT EXISTS history (historyid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, activityid INT);
CREATE TABLE IF NOT EXISTS persistensed (psersistenseid INT NOT NULL PRIMARY KEY, ifpsersistensed TINYINT DEFAULT 0);
INSERT IGNORE INTO persistensed VALUES (1, 0);
-- arcore administration (com.allarel CaseDao/ProjectDao); columns read by position
CREATE TABLE IF NOT EXISTS arcore_user (id VARCHAR(64) NOT NULL PRIMARY KEY, username VARCHAR(100), passwd VARCHAR(100), email VARCHAR(100),
  phone VARCHAR(50), mobile VARCHAR(50), jbtspri INT DEFAULT 0, tcpri INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS `project` (id VARCHAR(64) NOT NULL PRIMARY KEY, name VARCHAR(100), file_path VARCHAR(255), description VARCHAR(255),
  jbts_Project_Id INT, userid VARCHAR(64));
-- /part g1
