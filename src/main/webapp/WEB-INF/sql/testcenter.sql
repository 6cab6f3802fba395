-- The database `testcenter`: the tables of the program's own Hibernate mappings and JDBC code.
SET NAMES utf8;

-- Tables of the com.hibernate.mapping entities (HibernateSessionFactory, hibernate.cfg.xml).
CREATE TABLE IF NOT EXISTS project_user_list_table (
  project_id INT NOT NULL,
  user_id INT NOT NULL,
  access_level SMALLINT NOT NULL DEFAULT 0,
  is_book_mail INT NOT NULL DEFAULT 0,
  PRIMARY KEY (project_id,user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS role_fun_group (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NOT NULL DEFAULT 0,
  fk_priority_id INT NOT NULL DEFAULT 0,
  username VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS tx_pklist (
  txcode VARCHAR(100) NOT NULL,
  fldname VARCHAR(100) NOT NULL,
  plname VARCHAR(100) NOT NULL,
  `type` VARCHAR(255) NULL,
  PRIMARY KEY (txcode,fldname,plname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS tx_pklistmemo (
  plname VARCHAR(255) NULL,
  tx_index INT NOT NULL DEFAULT 0,
  tx_value INT NOT NULL DEFAULT 0,
  tx_desc VARCHAR(255) NULL,
  display VARCHAR(255) NULL,
  project_id INT NOT NULL DEFAULT 0,
  pk_id INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS user_table (
  id INT NOT NULL AUTO_INCREMENT,
  username VARCHAR(255) NULL,
  realname VARCHAR(255) NULL,
  password VARCHAR(255) NULL,
  email VARCHAR(255) NULL,
  phone VARCHAR(255) NULL,
  mobile VARCHAR(255) NULL,
  date_created DATETIME NULL,
  last_visit DATETIME NULL,
  enabled SMALLINT NULL,
  `protected` SMALLINT NULL,
  access_level SMALLINT NULL,
  login_count INT NOT NULL DEFAULT 0,
  lost_password_request_count SMALLINT NOT NULL DEFAULT 0,
  failed_login_count SMALLINT NOT NULL DEFAULT 0,
  current_project_id INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS project_table (
  id INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `status` SMALLINT NULL,
  enabled SMALLINT NULL,
  view_state SMALLINT NULL,
  access_min SMALLINT NULL,
  description TEXT,
  createDate DATETIME NULL,
  workflow INT NULL,
  pro_code VARCHAR(255) NULL,
  pro_info TEXT,
  pro_type INT NOT NULL DEFAULT 0,
  pro_scope INT NOT NULL DEFAULT 0,
  pro_parent_system INT NOT NULL DEFAULT 0,
  pro_pm VARCHAR(255) NULL,
  pro_pm_phone VARCHAR(255) NULL,
  pro_test_type INT NOT NULL DEFAULT 0,
  pro_planBeginTime VARCHAR(255) NULL,
  pro_planEndTime VARCHAR(255) NULL,
  pro_testResouce VARCHAR(255) NULL,
  pro_testManager VARCHAR(255) NULL,
  pro_tm_phone VARCHAR(255) NULL,
  pro_beginTime VARCHAR(255) NULL,
  pro_endTime VARCHAR(255) NULL,
  pro_person_number INT NOT NULL DEFAULT 0,
  pro_req_code VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS bug_table (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT NOT NULL DEFAULT 0,
  reporter_id INT NOT NULL DEFAULT 0,
  handler_id INT NOT NULL DEFAULT 0,
  duplicate_id INT NOT NULL DEFAULT 0,
  priority SMALLINT NOT NULL DEFAULT 0,
  severity SMALLINT NOT NULL DEFAULT 0,
  reproducibility SMALLINT NOT NULL DEFAULT 0,
  `status` SMALLINT NOT NULL DEFAULT 0,
  resolution SMALLINT NOT NULL DEFAULT 0,
  projection SMALLINT NOT NULL DEFAULT 0,
  category VARCHAR(255) NULL,
  date_submitted DATETIME NULL,
  last_updated DATETIME NULL,
  eta SMALLINT NOT NULL DEFAULT 0,
  bug_text_id INT NOT NULL DEFAULT 0,
  os VARCHAR(255) NULL,
  os_build VARCHAR(255) NULL,
  platform VARCHAR(255) NULL,
  version VARCHAR(255) NULL,
  fixed_in_version VARCHAR(255) NULL,
  build VARCHAR(255) NULL,
  profile_id INT NOT NULL DEFAULT 0,
  view_state SMALLINT NOT NULL DEFAULT 0,
  summary VARCHAR(255) NULL,
  sponsorship_total INT NOT NULL DEFAULT 0,
  sticky TINYINT NOT NULL DEFAULT 0,
  cc_id VARCHAR(255) NULL,
  deadline DATE NULL,
  alias VARCHAR(255) NULL,
  category_id INT NOT NULL DEFAULT 0,
  bug_new_id INT NOT NULL DEFAULT 0,
  fk_case_id INT NOT NULL DEFAULT 0,
  cycle_id VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS bug_text_table (
  id INT NOT NULL AUTO_INCREMENT,
  description TEXT,
  steps_to_reproduce TEXT,
  additional_information TEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS bug_file_table (
  id INT NOT NULL AUTO_INCREMENT,
  bug_id INT NOT NULL DEFAULT 0,
  title VARCHAR(255) NULL,
  description TEXT,
  diskfile VARCHAR(255) NULL,
  filename VARCHAR(255) NULL,
  folder VARCHAR(255) NULL,
  filesize BIGINT NOT NULL DEFAULT 0,
  file_type VARCHAR(255) NULL,
  content LONGBLOB NULL,
  date_added DATETIME NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS bug_history_remark (
  id INT NOT NULL AUTO_INCREMENT,
  username VARCHAR(255) NULL,
  bug_id INT NOT NULL DEFAULT 0,
  date_modified DATETIME NULL,
  new_status VARCHAR(255) NULL,
  remark TEXT,
  project_id INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS bugnote_table (
  id INT NOT NULL AUTO_INCREMENT,
  bug_id INT NOT NULL DEFAULT 0,
  reporter_id INT NOT NULL DEFAULT 0,
  bugnote_text_id INT NOT NULL DEFAULT 0,
  view_state SMALLINT NOT NULL DEFAULT 0,
  date_submitted DATETIME NULL,
  last_modified DATETIME NULL,
  note_type INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS bugnote_text_table (
  id INT NOT NULL AUTO_INCREMENT,
  note TEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS bug_monitor_table (
  user_id INT NOT NULL,
  bug_id INT NOT NULL,
  PRIMARY KEY (user_id,bug_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS custom_field_table (
  id INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `type` SMALLINT NOT NULL DEFAULT 0,
  possible_values TEXT,
  default_value VARCHAR(255) NULL,
  valid_regexp VARCHAR(255) NULL,
  access_level_r SMALLINT NOT NULL DEFAULT 0,
  access_level_rw SMALLINT NOT NULL DEFAULT 0,
  length_min INT NOT NULL DEFAULT 0,
  length_max INT NOT NULL DEFAULT 0,
  advanced TINYINT NOT NULL DEFAULT 0,
  require_report TINYINT NOT NULL DEFAULT 0,
  require_update TINYINT NOT NULL DEFAULT 0,
  display_report TINYINT NOT NULL DEFAULT 0,
  display_update TINYINT NOT NULL DEFAULT 0,
  require_resolved TINYINT NOT NULL DEFAULT 0,
  display_resolved TINYINT NOT NULL DEFAULT 0,
  display_closed TINYINT NOT NULL DEFAULT 0,
  require_closed TINYINT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS custom_field_project_table (
  field_id INT NOT NULL,
  project_id INT NOT NULL,
  sequence SMALLINT NULL,
  column_seq INT NOT NULL DEFAULT 0,
  PRIMARY KEY (field_id,project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS custom_field_string_table (
  field_id INT NOT NULL,
  bug_id INT NOT NULL,
  `value` TEXT,
  PRIMARY KEY (field_id,bug_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS priority_table (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NOT NULL DEFAULT 0,
  priority_field TEXT,
  fun_group_name VARCHAR(255) NULL,
  remark VARCHAR(255) NULL,
  access_level INT NOT NULL DEFAULT 0,
  is_default INT NOT NULL DEFAULT 0,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS project_category_table (
  category_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NOT NULL DEFAULT 0,
  category VARCHAR(255) NULL,
  PRIMARY KEY (category_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS project_profile_table (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT NOT NULL DEFAULT 0,
  platform VARCHAR(255) NULL,
  os VARCHAR(255) NULL,
  os_build VARCHAR(255) NULL,
  description TEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS porject_attribute (
  id INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `type` INT NOT NULL DEFAULT 0,
  defaultValue VARCHAR(255) NULL,
  description VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS project_hierarchy_table (
  child_id INT NOT NULL,
  parent_id INT NOT NULL,
  PRIMARY KEY (child_id,parent_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS mail_server (
  id INT NOT NULL,
  protocol VARCHAR(255) NULL,
  host VARCHAR(255) NULL,
  `user` VARCHAR(255) NULL,
  password VARCHAR(255) NULL,
  port VARCHAR(255) NULL,
  auth VARCHAR(255) NULL,
  url VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS filters_table (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT NOT NULL DEFAULT 0,
  project_id INT NOT NULL DEFAULT 0,
  is_public TINYINT NULL,
  `name` VARCHAR(255) NULL,
  filter_string TEXT,
  filterStringName TEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS file_manage (
  id INT NOT NULL AUTO_INCREMENT,
  ProjectId INT NOT NULL DEFAULT 0,
  Module_type INT NOT NULL DEFAULT 0,
  Module_Id INT NOT NULL DEFAULT 0,
  File_name VARCHAR(255) NULL,
  Save_path VARCHAR(255) NULL,
  File_type INT NOT NULL DEFAULT 0,
  `size` VARCHAR(255) NULL,
  createUser VARCHAR(255) NULL,
  createDate DATETIME NULL,
  Last_modified DATETIME NULL,
  FileSource VARCHAR(255) NULL,
  remark VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS login_history (
  id INT NOT NULL AUTO_INCREMENT,
  username VARCHAR(255) NULL,
  login_time DATETIME NULL,
  logout_time VARCHAR(64) NULL,
  ip VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS func_ctl (
  func_code VARCHAR(100) NOT NULL,
  func_name VARCHAR(255) NULL,
  system_id VARCHAR(255) NULL,
  subsystem_id VARCHAR(255) NULL,
  bean_name VARCHAR(255) NULL,
  input_pagename VARCHAR(255) NULL,
  is_local VARCHAR(255) NULL,
  auth VARCHAR(255) NULL,
  PRIMARY KEY (func_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS tc_notices (
  pk_id INT NOT NULL AUTO_INCREMENT,
  title VARCHAR(255) NULL,
  content TEXT,
  significance INT NOT NULL DEFAULT 0,
  `status` INT NOT NULL DEFAULT 0,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  project_id INT NOT NULL DEFAULT 0,
  modifed_user VARCHAR(255) NULL,
  modified_date DATETIME NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS tc_delete_history (
  pk_id INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  created_user VARCHAR(255) NULL,
  created_date DATETIME NULL,
  project_Id INT NOT NULL DEFAULT 0,
  module INT NOT NULL DEFAULT 0,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS application_table (
  appNo INT NOT NULL,
  appName VARCHAR(255) NULL,
  priorityNo INT NOT NULL DEFAULT 0,
  appLevel INT NOT NULL DEFAULT 0,
  appGroupNo INT NOT NULL DEFAULT 0,
  appDesc VARCHAR(255) NULL,
  flag VARCHAR(255) NULL,
  belong_module INT NOT NULL DEFAULT 0,
  PRIMARY KEY (appNo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS whine_schedules (
  id INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  filter_id INT NOT NULL DEFAULT 0,
  mailto VARCHAR(255) NULL,
  run_day VARCHAR(255) NULL,
  run_time VARCHAR(255) NULL,
  run_next DATETIME NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS attribute (
  id INT NOT NULL AUTO_INCREMENT,
  Module_type INT NULL,
  Ab_Name VARCHAR(255) NULL,
  Show_type INT NOT NULL DEFAULT 0,
  DefaultValue VARCHAR(255) NULL,
  Ab_desc VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS attributeproject (
  id INT NOT NULL AUTO_INCREMENT,
  Fk_Attribute_Id INT NOT NULL DEFAULT 0,
  projectId INT NULL,
  AP_ModuleType INT NOT NULL DEFAULT 0,
  AP_Order_Id INT NOT NULL DEFAULT 0,
  column_seq INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS attributevalue (
  id INT NOT NULL AUTO_INCREMENT,
  ProjectId INT NOT NULL DEFAULT 0,
  Fk_Attribute_Id INT NULL,
  Fk_module_Id INT NOT NULL DEFAULT 0,
  Ab_value TEXT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

-- automatic runs and their case logs (AllrunCaselogDAO, JfreeChart/BarChart/Xtree servlets, ReportLogAction)
CREATE TABLE IF NOT EXISTS allrun (project_id INT NOT NULL, runname VARCHAR(255) NOT NULL, runtimetable VARCHAR(255), description VARCHAR(255), sourcedb VARCHAR(255), setname VARCHAR(255), setVersion VARCHAR(255), runner VARCHAR(255), state INT DEFAULT -1, start DATETIME, finish DATETIME, maxReqLevel INT DEFAULT 1, PRIMARY KEY (project_id, runname)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_caselog (pk_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, project_id INT, runname VARCHAR(255), set_name VARCHAR(255), case_name VARCHAR(255), case_clazz VARCHAR(255), type INT DEFAULT 0, state INT DEFAULT 0, table_name VARCHAR(255), rqid INT DEFAULT 0, end_time DATETIME, checkfailed INT DEFAULT 0, checktotal INT DEFAULT 0, total INT DEFAULT 0, ready INT DEFAULT 0, success INT DEFAULT 0, failed INT DEFAULT 0, KEY (project_id, runname)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- webteller functions: ZZMain ?func=txinit&func_code=<code> -> TxProcessor -> bean_name (package txbean.package), page /trans/<input_pagename>.jsp
INSERT IGNORE INTO func_ctl (func_code, func_name, system_id, subsystem_id, bean_name, input_pagename, is_local, auth) VALUES
('002010','bug query','tc','bug','Bugmange','main','Y',''),
('002011','bug view','tc','bug','BugView','bug_view','Y',''),
('002012','bug activity','tc','bug','BugUpdateBean','bug_update','Y',''),
('003010','bug filter','tc','bug','Filter','filter','Y',''),
('004010','bug report','tc','bug','BugReport','bug_report','Y',''),
('008020','user list','tc','admin','UserAccount','user_list','Y',''),
('008021','user add','tc','admin','UserAccount','user_add','Y',''),
('008022','user update','tc','admin','UserAccount','user_update','Y',''),
('008030','project list','tc','admin','Project','project_list','Y',''),
('008031','project update','tc','admin','Project','project_update','Y',''),
('008032','project add','tc','admin','Project','project_add','Y',''),
('008050','custom field list','tc','admin','Customfield','customfield_list','Y',''),
('008051','custom field update','tc','admin','Customfield','customfield_update','Y',''),
('008052','custom field add','tc','admin','Customfield','customfield_add','Y',''),
('008060','mail server','tc','admin','MailServerManage','mailserver','Y',''),
('008070','function control','tc','admin','FuncCtlHandler','funcctl','Y',''),
('008080','login history','tc','admin','LoginHistoryManage','login_history','Y',''),
('009010','password','tc','user','Account','password','Y',''),
('009011','whine list','tc','user','Whine','whine_list','Y',''),
('009012','whine add','tc','user','Whine','whine_add','Y','');
-- run statistics read by com.lormeria.testcenter.query (DatabaseConnection, schema testcenter)
CREATE TABLE IF NOT EXISTS allrun_requirementlog (
  id INT NOT NULL AUTO_INCREMENT,
  project_id VARCHAR(32) NOT NULL,
  set_name VARCHAR(255) NOT NULL,
  rqid INT NOT NULL DEFAULT -1,
  level INT NOT NULL DEFAULT 0,
  successcase INT NOT NULL DEFAULT 0,
  failedcase INT NOT NULL DEFAULT 0,
  readycase INT NOT NULL DEFAULT 0,
  totalcase INT NOT NULL DEFAULT 0,
  successcom INT NOT NULL DEFAULT 0,
  failedcom INT NOT NULL DEFAULT 0,
  readycom INT NOT NULL DEFAULT 0,
  totalcom INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS requirement (
  id INT NOT NULL AUTO_INCREMENT,
  project_Id VARCHAR(32) NOT NULL,
  rqid INT NOT NULL,
  name VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- runs of a test plan (INSERT INTO planlog VALUES (id, runid, planname, project_id)); read by PlanRunQuery, TestPlanDao
CREATE TABLE IF NOT EXISTS planlog (
  id VARCHAR(64) NOT NULL,
  runid VARCHAR(255),
  planname VARCHAR(255),
  project_id VARCHAR(32),
  PRIMARY KEY (id),
  KEY (project_id, planname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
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
-- documents (flex dm: DocumentDaoImpl, DirectoryDao, CategoryDaoImpl) and Subversion locks (LockDaoImpl)
CREATE TABLE IF NOT EXISTS documentinfo (docId INT NOT NULL AUTO_INCREMENT PRIMARY KEY, cateId INT, cateName VARCHAR(255), dirId INT,
  dirName VARCHAR(255), docName VARCHAR(255), docCreated VARCHAR(255), docCreateDate VARCHAR(32), docUpload VARCHAR(255), docDown VARCHAR(255),
  docUploadDate VARCHAR(32), lastModified VARCHAR(32), docType VARCHAR(64), docSize VARCHAR(64), description TEXT, fileDirPath VARCHAR(512)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS directoryinfo (dirId INT NOT NULL AUTO_INCREMENT PRIMARY KEY, dirName VARCHAR(255), dirCreated VARCHAR(255),
  dirCreateDate VARCHAR(32), description TEXT, parentId INT, tier VARCHAR(255), disk VARCHAR(255), service VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS categoryinfo (cateId INT NOT NULL AUTO_INCREMENT PRIMARY KEY, cateName VARCHAR(255), description TEXT,
  cateCreated VARCHAR(255), cateCreateDate VARCHAR(32)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS svnlock (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, module INT, isLock INT DEFAULT 0, projectId INT,
  moduleId INT, startTime VARCHAR(32), userName VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- function groups a new project copies (ProjectDao.copyPriorityRows): 6 its manager's, 3 its test manager's
INSERT IGNORE INTO priority_table (pk_id, project_id, priority_field, fun_group_name, remark, access_level, is_default) VALUES
  (3, 0, '1111111111111111111111111111111111111111111111111111111111111111', '测试经理', '', 2, 0),
  (6, 0, '1111111111111111111111111111111111111111111111111111111111111111', '项目经理', '', 5, 1);
-- the role of a user who holds none in the project (Priority.getRoleByUsername loads key 0): no functions
SET SESSION sql_mode = CONCAT(@@sql_mode, ',NO_AUTO_VALUE_ON_ZERO');
INSERT IGNORE INTO priority_table (pk_id, project_id, priority_field, fun_group_name, remark, access_level, is_default) VALUES
  (0, 0, '0000000000000000000000000000000000000000000000000000000000000000', '', '', 0, 0);
-- project attributes (ProjectAttributeDao, ProjectAttributeRelationDao): an attribute takes one of 30 column slots
-- (column_seq) of its project's row in project_table_value (ProjectTableValueDao)
CREATE TABLE IF NOT EXISTS project_attribute_relation (
  id INT NOT NULL AUTO_INCREMENT,
  projectId INT NOT NULL DEFAULT 0,
  attributeid INT NOT NULL DEFAULT 0,
  column_seq INT NOT NULL DEFAULT 0,
  orderId INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS project_table_value (
  projectId INT NOT NULL,
  value1 TEXT NULL,
  value2 TEXT NULL,
  value3 TEXT NULL,
  value4 TEXT NULL,
  value5 TEXT NULL,
  value6 TEXT NULL,
  value7 TEXT NULL,
  value8 TEXT NULL,
  value9 TEXT NULL,
  value10 TEXT NULL,
  value11 TEXT NULL,
  value12 TEXT NULL,
  value13 TEXT NULL,
  value14 TEXT NULL,
  value15 TEXT NULL,
  value16 TEXT NULL,
  value17 TEXT NULL,
  value18 TEXT NULL,
  value19 TEXT NULL,
  value20 TEXT NULL,
  value21 TEXT NULL,
  value22 TEXT NULL,
  value23 TEXT NULL,
  value24 TEXT NULL,
  value25 TEXT NULL,
  value26 TEXT NULL,
  value27 TEXT NULL,
  value28 TEXT NULL,
  value29 TEXT NULL,
  value30 TEXT NULL,
  PRIMARY KEY (projectId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a bug's custom field values (BugReportDao, CustomFieldDaoImpl): value<n> holds the field whose
-- custom_field_project_table.column_seq is n
CREATE TABLE IF NOT EXISTS custom_field_value_table (
  bug_id INT NOT NULL,
  project_id INT NOT NULL DEFAULT 0,
  value1 TEXT NULL,
  value2 TEXT NULL,
  value3 TEXT NULL,
  value4 TEXT NULL,
  value5 TEXT NULL,
  value6 TEXT NULL,
  value7 TEXT NULL,
  value8 TEXT NULL,
  value9 TEXT NULL,
  value10 TEXT NULL,
  value11 TEXT NULL,
  value12 TEXT NULL,
  value13 TEXT NULL,
  value14 TEXT NULL,
  value15 TEXT NULL,
  value16 TEXT NULL,
  value17 TEXT NULL,
  value18 TEXT NULL,
  value19 TEXT NULL,
  value20 TEXT NULL,
  value21 TEXT NULL,
  value22 TEXT NULL,
  value23 TEXT NULL,
  value24 TEXT NULL,
  value25 TEXT NULL,
  value26 TEXT NULL,
  value27 TEXT NULL,
  value28 TEXT NULL,
  value29 TEXT NULL,
  value30 TEXT NULL,
  value31 TEXT NULL,
  value32 TEXT NULL,
  value33 TEXT NULL,
  value34 TEXT NULL,
  value35 TEXT NULL,
  value36 TEXT NULL,
  value37 TEXT NULL,
  value38 TEXT NULL,
  value39 TEXT NULL,
  value40 TEXT NULL,
  value41 TEXT NULL,
  value42 TEXT NULL,
  value43 TEXT NULL,
  value44 TEXT NULL,
  value45 TEXT NULL,
  value46 TEXT NULL,
  value47 TEXT NULL,
  value48 TEXT NULL,
  value49 TEXT NULL,
  value50 TEXT NULL,
  PRIMARY KEY (bug_id,project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- pick lists (tx_pklist names a field's list, tx_pklistmemo holds its values; project_id -1: the defaults a new project
-- copies, ProjectDao.copyTxPickLists). Roles 1-7 (7 the administrator) and statuses 1-4 are those of the default bug
-- workflow WEB-INF/BugWorkflow/BugWorkflow_1.xml; MemoDao adds roles and statuses after them.
INSERT IGNORE INTO tx_pklist (txcode, fldname, plname, `type`) VALUES
  ('user_table', 'user_table_access_level', 'user_table_access_level', 'int'),
  ('bug_table', 'bug_table_status', 'bug_table_status', 'int'),
  ('bug_table', 'bug_table_severity', 'bug_table_severity', 'int'),
  ('bug_table', 'bug_table_priority', 'bug_table_priority', 'int'),
  ('bug_table', 'bug_table_resolution', 'bug_table_resolution', 'int'),
  ('bug_table', 'bug_table_reproducibility', 'bug_table_reproducibility', 'int');
INSERT IGNORE INTO tx_pklistmemo (plname, tx_index, tx_value, tx_desc, display, project_id, pk_id) VALUES
  ('user_table_access_level', 1, 1, '测试人员', '测试人员', -1, 1),
  ('user_table_access_level', 2, 2, '测试经理', '测试经理', -1, 2),
  ('user_table_access_level', 3, 3, '开发人员', '开发人员', -1, 3),
  ('user_table_access_level', 4, 4, '开发经理', '开发经理', -1, 4),
  ('user_table_access_level', 5, 5, '项目经理', '项目经理', -1, 5),
  ('user_table_access_level', 6, 6, '观察者', '观察者', -1, 6),
  ('user_table_access_level', 7, 7, '管理员', '管理员', -1, 7),
  ('bug_table_status', 1, 1, '新建', '新建', -1, 8),
  ('bug_table_status', 2, 2, '已分配', '已分配', -1, 9),
  ('bug_table_status', 3, 3, '已解决', '已解决', -1, 10),
  ('bug_table_status', 4, 4, '已关闭', '已关闭', -1, 11),
  ('bug_table_severity', 1, 1, '致命', '致命', -1, 12),
  ('bug_table_severity', 2, 2, '严重', '严重', -1, 13),
  ('bug_table_severity', 3, 3, '一般', '一般', -1, 14),
  ('bug_table_severity', 4, 4, '轻微', '轻微', -1, 15),
  ('bug_table_severity', 5, 5, '建议', '建议', -1, 16),
  ('bug_table_priority', 1, 1, '紧急', '紧急', -1, 17),
  ('bug_table_priority', 2, 2, '高', '高', -1, 18),
  ('bug_table_priority', 3, 3, '中', '中', -1, 19),
  ('bug_table_priority', 4, 4, '低', '低', -1, 20),
  ('bug_table_resolution', 1, 1, '未处理', '未处理', -1, 21),
  ('bug_table_resolution', 2, 2, '已修复', '已修复', -1, 22),
  ('bug_table_resolution', 3, 3, '无法重现', '无法重现', -1, 23),
  ('bug_table_resolution', 4, 4, '不是缺陷', '不是缺陷', -1, 24),
  ('bug_table_resolution', 5, 5, '重复', '重复', -1, 25),
  ('bug_table_resolution', 6, 6, '暂不修复', '暂不修复', -1, 26),
  ('bug_table_reproducibility', 1, 1, '总是', '总是', -1, 27),
  ('bug_table_reproducibility', 2, 2, '有时', '有时', -1, 28),
  ('bug_table_reproducibility', 3, 3, '随机', '随机', -1, 29),
  ('bug_table_reproducibility', 4, 4, '无法重现', '无法重现', -1, 30);
CREATE TABLE IF NOT EXISTS tc_db_config (pk_id INT PRIMARY KEY, conn_name VARCHAR(100), user_name VARCHAR(100), user_psw VARCHAR(100), db_url VARCHAR(255), db_driver VARCHAR(255)) DEFAULT CHARSET=utf8;
-- machines, resource groups, environments, requests (MachineInfoDao, ResourceGroupDao, TestInfoDao, OrderDao)
CREATE TABLE IF NOT EXISTS tc_machine_baseinfo (pk_id INT PRIMARY KEY, mach_name VARCHAR(255), resource_group VARCHAR(255), type VARCHAR(255), operate_state VARCHAR(255), owner VARCHAR(255), manage_state VARCHAR(255), position VARCHAR(255), math_desc VARCHAR(255), vm_marking VARCHAR(255), vm_disk_space VARCHAR(255), vm_memory_space VARCHAR(255), vm_condition VARCHAR(255)) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_remote_conn (pk_id INT PRIMARY KEY, rc_conn_mode VARCHAR(255), url VARCHAR(255), fk_tm_id INT) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_hardware_info (pk_id INT PRIMARY KEY, manufacturer VARCHAR(255), model VARCHAR(255), IP VARCHAR(255), memory VARCHAR(255), disk_all_space VARCHAR(255), disk_avaliable_space VARCHAR(255), model_num VARCHAR(255), mac_address VARCHAR(255), system_truss VARCHAR(255), system_symbol VARCHAR(255), sequence VARCHAR(255), remark VARCHAR(255), cpu_processor_type VARCHAR(255), cpu_system_frame VARCHAR(255), cpu_system_frame_width VARCHAR(255), cpu_installed_core VARCHAR(255), cpu_count VARCHAR(255), cpu_installed_silicon VARCHAR(255), cpu_manufacturer VARCHAR(255), clock_speed VARCHAR(255), fk_mach_id INT) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_ip_interface (pk_id INT PRIMARY KEY, fk_hard_id INT, IPV4_address VARCHAR(255), IPV6_address VARCHAR(255), IPV6_type VARCHAR(255), L2_interface_name VARCHAR(255), net_address VARCHAR(255), subnet_addresses VARCHAR(255)) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_l2_interface (pk_id INT PRIMARY KEY, fk_hard_id INT, hardware_address VARCHAR(255), return_tach VARCHAR(255), MTU VARCHAR(255), speed VARCHAR(255)) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_os_info (pk_id INT PRIMARY KEY, os_OStype VARCHAR(255), os_hostname VARCHAR(255), os_dispath VARCHAR(255), os_domainname VARCHAR(255), os_kernel VARCHAR(255), os_kernelversion VARCHAR(255), os_kernelbits VARCHAR(255), os_languqge VARCHAR(255), os_manufacturer VARCHAR(255), os_timezone VARCHAR(255), os_types VARCHAR(255), os_buildinglevel VARCHAR(255), os_level VARCHAR(255), os_mainversion VARCHAR(255), os_reviser VARCHAR(255), os_release VARCHAR(255), os_versionstring VARCHAR(255), fk_mach_id INT) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_patch_info (pk_id INT PRIMARY KEY, path_installdate VARCHAR(255), patch_marking VARCHAR(255), patch_buildinglevel VARCHAR(255), patch_level VARCHAR(255), patch_mainversion VARCHAR(255), patch_reviser VARCHAR(255), patch_release VARCHAR(255), patch_versionstring VARCHAR(255), fk_os_id INT) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_software_info (pk_id INT PRIMARY KEY, si_softwaretype VARCHAR(255), si_name VARCHAR(255), si_desc VARCHAR(255), si_exefile VARCHAR(255), si_installedate VARCHAR(255), si_installdirectory VARCHAR(255), si_manufacturer VARCHAR(255), si_product_marking VARCHAR(255), si_product_name VARCHAR(255), si_patch_buildinglevel VARCHAR(255), si_patch_level VARCHAR(255), si_patch_mainversion VARCHAR(255), si_patch_revisor VARCHAR(255), si_patch_release VARCHAR(255), si_patch_versionStr VARCHAR(255), fk_machine_id INT) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_software_sp (pk_id INT PRIMARY KEY, sp_patch_date VARCHAR(255), sp_patch_marking VARCHAR(255), sp_soft_buildinglevel VARCHAR(255), sp_soft_level VARCHAR(255), sp_soft_mainversion VARCHAR(255), sp_soft_revisor VARCHAR(255), sp_soft_release VARCHAR(255), sp_soft_versionStr VARCHAR(255), fk_soft_id INT) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_resource_group (rg_id INT PRIMARY KEY, rg_startdate VARCHAR(255), rg_deadline VARCHAR(255), rg_teamarea VARCHAR(255), rg_expired VARCHAR(255), rg_name VARCHAR(255), rg_DESC VARCHAR(255)) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_rg_detail (pk_id INT PRIMARY KEY, rg_id INT, test_machine_id INT, mach_name VARCHAR(255), rg_operateState VARCHAR(255), mach_os_name VARCHAR(255), manu_type VARCHAR(255), owner VARCHAR(255)) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_test_info (pk_id INT PRIMARY KEY, en_name VARCHAR(255), en_desc VARCHAR(255), en_summary VARCHAR(255)) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_resourcedesc (pk_id INT PRIMARY KEY, rg_id INT, desc_name VARCHAR(255), dataName VARCHAR(255), osName VARCHAR(255), server VARCHAR(255), browser VARCHAR(255), adapter VARCHAR(255), cpu VARCHAR(255), managerProxy VARCHAR(255), fk_en_id INT) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_order_resource (pk_id INT PRIMARY KEY, order_title VARCHAR(255), order_creator VARCHAR(255), order_state VARCHAR(255), order_priority VARCHAR(255), order_appoint_status VARCHAR(255), order_response_time VARCHAR(255), order_desc VARCHAR(255), order_start_date VARCHAR(255), order_end_date VARCHAR(255), order_comment VARCHAR(255)) DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_order_desc (pk_id INT PRIMARY KEY, rg_id INT, desc_name VARCHAR(255), dataName VARCHAR(255), osName VARCHAR(255), server VARCHAR(255), browser VARCHAR(255), adapter VARCHAR(255), cpu VARCHAR(255), managerProxy VARCHAR(255), fk_req_id INT) DEFAULT CHARSET=utf8;
-- ids of the shared tables (IndexSequenceDao.findRow(name, -1))
CREATE TABLE IF NOT EXISTS arcsysindex (project_Id INT NOT NULL, `name` VARCHAR(100) NOT NULL, `idx` INT NOT NULL DEFAULT 0, PRIMARY KEY (project_Id,name)) DEFAULT CHARSET=utf8;
-- users of the Swing role/user tool (com.ralrivo.tc.dao.UserDao: insert into sysuser values (NULL,?,...), columns read by name)
CREATE TABLE IF NOT EXISTS sysuser (
  name VARCHAR(64) NULL, id VARCHAR(64) NOT NULL PRIMARY KEY, type INT NOT NULL DEFAULT 0,
  username VARCHAR(64), passwd VARCHAR(64), email VARCHAR(128), phone VARCHAR(32), mobile VARCHAR(32), privilege VARCHAR(255)
) DEFAULT CHARSET=utf8;
-- project 0, the transactions' default project (ZZMain: Bugmange.returnHashMap, UIGenerator), reads its pick lists from
-- its own schema testcenter_0 (UserScopedDao.describe), as every project does: copied from the defaults here
CREATE DATABASE IF NOT EXISTS testcenter_0 DEFAULT CHARACTER SET utf8;
CREATE TABLE IF NOT EXISTS testcenter_0.tx_pklist LIKE tx_pklist;
CREATE TABLE IF NOT EXISTS testcenter_0.tx_pklistmemo LIKE tx_pklistmemo;
INSERT IGNORE INTO testcenter_0.tx_pklist SELECT * FROM tx_pklist;
INSERT IGNORE INTO testcenter_0.tx_pklistmemo SELECT * FROM tx_pklistmemo;
CREATE TABLE IF NOT EXISTS user_data_condition (
  project_Id int(11) NOT NULL,
  username varchar(255) NOT NULL,
  module_field varchar(255) DEFAULT NULL,
  start varchar(64) DEFAULT NULL,
  end varchar(64) DEFAULT NULL,
  PRIMARY KEY (project_Id, username)
);
-- a notice's attachments (testcenter/dao/NoticeDao.addNoticeFile, listNoticeRange, hasFile; NoticeServiceImpl deletes): id from the
-- project's allupload_file sequence, tc_notice_id 0 until the notice they were uploaded for is saved, folder under uploadfile/notice
CREATE TABLE IF NOT EXISTS tc_notice_file (id INT NOT NULL, tc_notice_id INT NOT NULL DEFAULT 0, project_id INT NOT NULL, filename VARCHAR(255), folder VARCHAR(255), PRIMARY KEY (id, project_id)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
