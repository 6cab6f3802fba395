-- Per-project schema testcenter_<id>, loaded by ProjectDao.importSchemaFromSql when a project is created.
SET NAMES utf8;

-- Copies of the main schema tables the flex DAOs read per project (same columns as WEB-INF/sql/testcenter.sql).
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
  user_id INT NOT NULL DEFAULT 0,
  category VARCHAR(255) NULL,
  PRIMARY KEY (category_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS porject_attribute (
  id INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `type` INT NOT NULL DEFAULT 0,
  defaultValue VARCHAR(255) NULL,
  description VARCHAR(255) NULL,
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
-- the functions a role's priority string grants, one digit each in priorityNo order (Role.fabricate), named as IRole names
-- them; belong_module indexes IRole.modules
INSERT IGNORE INTO application_table (appNo, appName, priorityNo, appLevel, appGroupNo, appDesc, flag, belong_module) VALUES
  (1,'tcplan',1,0,0,'tcplan','',0),
  (2,'plancontrol',2,0,0,'plancontrol','',0),
  (3,'tcrequirement',3,0,0,'tcrequirement','',1),
  (4,'reqcontrol',4,0,0,'reqcontrol','',1),
  (5,'tccomponent',5,0,0,'tccomponent','',2),
  (6,'comcontrol',6,0,0,'comcontrol','',2),
  (7,'tccase',7,0,0,'tccase','',3),
  (8,'casecontrol',8,0,0,'casecontrol','',3),
  (9,'tcset',9,0,0,'tcset','',3),
  (10,'setcontrol',10,0,0,'setcontrol','',3),
  (11,'tcrole',11,0,0,'tcrole','',7),
  (12,'rolecontrol',12,0,0,'rolecontrol','',7),
  (13,'tcconfig',13,0,0,'tcconfig','',6),
  (14,'configcontrol',14,0,0,'configcontrol','',6),
  (15,'data_pool',15,0,0,'data_pool','',2),
  (16,'data_dictionary',16,0,0,'data_dictionary','',2),
  (17,'plan_run',17,0,0,'plan_run','',0),
  (18,'set_run',18,0,0,'set_run','',3),
  (19,'handtest',19,0,0,'handtest','',3),
  (20,'ispr',20,0,0,'ispr','',3),
  (21,'project_process',21,0,0,'project_process','',4),
  (22,'project_analyse',22,0,0,'project_analyse','',4),
  (23,'myview',23,0,0,'myview','',4),
  (24,'statistics',24,0,0,'statistics','',4),
  (25,'bug_report_set',25,0,0,'bug_report_set','',4),
  (26,'test_machine_m',26,0,0,'test_machine_m','',6),
  (27,'resource_group_m',27,0,0,'resource_group_m','',6),
  (28,'test_enviroment_m',28,0,0,'test_enviroment_m','',6),
  (29,'date_manage',29,0,0,'date_manage','',7),
  (30,'management',30,0,0,'management','',7),
  (31,'managementadd',31,0,0,'managementadd','',7),
  (32,'managementlimit',32,0,0,'managementlimit','',7),
  (33,'project',33,0,0,'project','',7),
  (34,'role_manage',34,0,0,'role_manage','',7),
  (35,'account',35,0,0,'account','',7),
  (36,'notice_manage',36,0,0,'notice_manage','',7),
  (37,'priority',37,0,0,'priority','',7),
  (38,'mail',38,0,0,'mail','',7),
  (39,'delete_history',39,0,0,'delete_history','',7),
  (40,'data_back',40,0,0,'data_back','',7),
  (41,'loginhistory',41,0,0,'loginhistory','',7),
  (42,'defact_workflow',42,0,0,'defact_workflow','',5),
  (43,'defact_attribute',43,0,0,'defact_attribute','',5),
  (44,'module_attribute',44,0,0,'module_attribute','',5),
  (45,'plugin_tcd',45,0,0,'plugin_tcd','',8),
  (46,'plugin_autoplatform',46,0,0,'plugin_autoplatform','',8),
  (47,'plugin_document',47,0,0,'plugin_document','',8);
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
-- Tables the flex DAOs keep per project (columns as their SQL reads and writes them).
CREATE TABLE IF NOT EXISTS arcsysindex (
  project_Id INT NOT NULL,
  `name` VARCHAR(100) NOT NULL,
  `idx` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (project_Id,name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allcase (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  `name` VARCHAR(255) NULL,
  table_name VARCHAR(255) NULL,
  group_name VARCHAR(255) NULL,
  parent_id INT NULL,
  description TEXT NULL,
  precondition TEXT NULL,
  created_user VARCHAR(255) NULL,
  created_date VARCHAR(32) NULL,
  `level` INT NULL,
  version VARCHAR(255) NULL,
  tier VARCHAR(255) NULL,
  auditing_state INT NULL,
  case_rbt INT NULL,
  is_invalidation INT NULL,
  version_id INT NULL,
  run_state INT NULL,
  case_req_impact INT NULL,
  rqid INT NULL,
  fk_scene_id INT NULL,
  attribute_1 VARCHAR(255) NULL,
  attribute_2 VARCHAR(255) NULL,
  attribute_3 VARCHAR(255) NULL,
  attribute_4 VARCHAR(255) NULL,
  attribute_5 VARCHAR(255) NULL,
  attribute_6 VARCHAR(255) NULL,
  attribute_7 VARCHAR(255) NULL,
  attribute_8 VARCHAR(255) NULL,
  attribute_9 VARCHAR(255) NULL,
  attribute_10 VARCHAR(255) NULL,
  attribute_11 VARCHAR(255) NULL,
  attribute_12 VARCHAR(255) NULL,
  attribute_13 VARCHAR(255) NULL,
  attribute_14 VARCHAR(255) NULL,
  attribute_15 VARCHAR(255) NULL,
  attribute_16 VARCHAR(255) NULL,
  attribute_17 VARCHAR(255) NULL,
  attribute_18 VARCHAR(255) NULL,
  attribute_19 VARCHAR(255) NULL,
  attribute_20 VARCHAR(255) NULL,
  attribute_21 VARCHAR(255) NULL,
  attribute_22 VARCHAR(255) NULL,
  attribute_23 VARCHAR(255) NULL,
  attribute_24 VARCHAR(255) NULL,
  attribute_25 VARCHAR(255) NULL,
  attribute_26 VARCHAR(255) NULL,
  attribute_27 VARCHAR(255) NULL,
  attribute_28 VARCHAR(255) NULL,
  attribute_29 VARCHAR(255) NULL,
  attribute_30 VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allcase_set (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  case_clazz VARCHAR(255) NULL,
  case_type INT NULL,
  case_role VARCHAR(255) NULL,
  case_data VARCHAR(255) NULL,
  table_name VARCHAR(255) NULL,
  wl_action INT NULL,
  wl_case VARCHAR(255) NULL,
  version VARCHAR(255) NULL,
  description TEXT NULL,
  case_state INT NULL,
  set_name VARCHAR(255) NULL,
  `flag` INT NULL,
  fk_com_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allcase_set_io (
  project_id INT NULL,
  `type` INT NULL,
  `name` VARCHAR(255) NULL,
  assign VARCHAR(255) NULL,
  `value` TEXT NULL,
  description TEXT NULL,
  `state` INT NULL,
  set_name VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allcase_set_dep (
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL,
  depend_state INT NULL,
  set_name VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_depends_refresh (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  target_obj VARCHAR(255) NULL,
  depend_obj VARCHAR(255) NULL,
  obj_type INT NULL,
  update_mode VARCHAR(32) NULL,
  depend_name VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allset (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  table_name VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  group_name VARCHAR(255) NULL,
  description TEXT NULL,
  version VARCHAR(255) NULL,
  data_name VARCHAR(255) NULL,
  created_user VARCHAR(255) NULL,
  created_date VARCHAR(32) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- in the order JdbcTestSetDao.moveTestCase inserts its 14 values (a case or set linked into a set); the columns others name hidden from it
CREATE TABLE IF NOT EXISTS allset_set (
  pk_id INT NOT NULL AUTO_INCREMENT INVISIBLE,
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  case_clazz VARCHAR(255) NULL,
  case_type INT NULL,
  case_role VARCHAR(255) NULL,
  case_data VARCHAR(255) NULL,
  table_name VARCHAR(255) NULL,
  wl_action INT NULL,
  wl_case VARCHAR(255) NULL,
  version VARCHAR(255) NULL,
  description TEXT NULL,
  case_state INT NULL,
  set_name VARCHAR(255) NULL,
  `flag` INT NULL,
  fk_com_id INT NULL INVISIBLE,
  `name` VARCHAR(255) NULL INVISIBLE,
  tier VARCHAR(255) NULL INVISIBLE,
  parent_id INT NULL INVISIBLE,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- in the order TestCaseDao.insertIoRow inserts its 8 values (a set's IO argument); the row key hidden from it
CREATE TABLE IF NOT EXISTS allset_set_io (
  pk_id INT NOT NULL AUTO_INCREMENT INVISIBLE,
  project_id INT NULL,
  `type` INT NULL,
  `name` VARCHAR(255) NULL,
  assign VARCHAR(255) NULL,
  `value` TEXT NULL,
  description TEXT NULL,
  `state` INT NULL,
  set_name VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- in the order JdbcTestSetDao.moveTestCase inserts a linked case's dependencies
CREATE TABLE IF NOT EXISTS allset_set_dep (
  pk_id INT NOT NULL AUTO_INCREMENT INVISIBLE,
  project_id INT NULL,
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL,
  depend_state INT NULL,
  set_name VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS manualcase (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  table_name VARCHAR(255) NULL,
  group_name VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  seq INT NULL,
  contant TEXT NULL,
  expected_result TEXT NULL,
  precondition TEXT NULL,
  description TEXT NULL,
  designer VARCHAR(255) NULL,
  created_date VARCHAR(32) NULL,
  auditor VARCHAR(255) NULL,
  audited_date VARCHAR(32) NULL,
  auditing_state INT NULL,
  tier VARCHAR(255) NULL,
  fk_id INT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS requirement (
  rqid INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  `name` VARCHAR(255) NULL,
  parent_id INT NULL,
  `priority` INT NULL,
  created_date DATETIME NULL,
  `review` INT NULL,
  `type` INT NULL,
  `level` INT NULL,
  created_user VARCHAR(255) NULL,
  tier VARCHAR(255) NULL,
  description TEXT NULL,
  theme VARCHAR(255) NULL,
  covered INT NULL,
  rq_order_id INT NULL,
  req_rbt INT NULL,
  rq_child_no INT NULL,
  author VARCHAR(255) NULL,
  filename VARCHAR(255) NULL,
  rq_remark TEXT NULL,
  rq_state INT NULL,
  version_id INT NULL,
  rq_last_mender VARCHAR(255) NULL,
  rq_last_modifieddate DATETIME NULL,
  rq_lock_type INT NULL,
  rq_lock_user VARCHAR(255) NULL,
  test_item INT NULL,
  accessory TEXT NULL,
  default1 VARCHAR(255) NULL,
  reviewer VARCHAR(255) NULL,
  `status` INT NULL,
  attribute_1 VARCHAR(255) NULL,
  attribute_2 VARCHAR(255) NULL,
  attribute_3 VARCHAR(255) NULL,
  attribute_4 VARCHAR(255) NULL,
  attribute_5 VARCHAR(255) NULL,
  attribute_6 VARCHAR(255) NULL,
  attribute_7 VARCHAR(255) NULL,
  attribute_8 VARCHAR(255) NULL,
  attribute_9 VARCHAR(255) NULL,
  attribute_10 VARCHAR(255) NULL,
  attribute_11 VARCHAR(255) NULL,
  attribute_12 VARCHAR(255) NULL,
  attribute_13 VARCHAR(255) NULL,
  attribute_14 VARCHAR(255) NULL,
  attribute_15 VARCHAR(255) NULL,
  attribute_16 VARCHAR(255) NULL,
  attribute_17 VARCHAR(255) NULL,
  attribute_18 VARCHAR(255) NULL,
  attribute_19 VARCHAR(255) NULL,
  attribute_20 VARCHAR(255) NULL,
  attribute_21 VARCHAR(255) NULL,
  attribute_22 VARCHAR(255) NULL,
  attribute_23 VARCHAR(255) NULL,
  attribute_24 VARCHAR(255) NULL,
  attribute_25 VARCHAR(255) NULL,
  attribute_26 VARCHAR(255) NULL,
  attribute_27 VARCHAR(255) NULL,
  attribute_28 VARCHAR(255) NULL,
  attribute_29 VARCHAR(255) NULL,
  attribute_30 VARCHAR(255) NULL,
  PRIMARY KEY (rqid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS reqhis (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  fk_rq_id INT NULL,
  `status` INT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_req_history (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  update_field VARCHAR(32) NULL,
  initial_value TEXT NULL,
  update_value VARCHAR(32) NULL,
  update_author VARCHAR(32) NULL,
  update_date VARCHAR(32) NULL,
  default1 VARCHAR(255) NULL,
  default2 VARCHAR(255) NULL,
  default3 VARCHAR(255) NULL,
  fk_req_id INT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- tasks (TestCenterDaoImpl: /flex/taskManage.do): task_ID numbers a project's tasks (IndexSequenceDao), id is the row;
-- a deleted task keeps its row with task_enable 1. Its people (resource), predecessors, history and the
-- requirements, cases or scenes it links (tc_task_links.tc_link_id: a comma list of ids)
CREATE TABLE IF NOT EXISTS tc_task (
  id INT NOT NULL AUTO_INCREMENT,
  task_ID INT NULL,
  project_id INT NULL,
  task_name VARCHAR(255) NULL,
  task_Time_limit INT NOT NULL DEFAULT 0,
  task_time_limit_type INT NOT NULL DEFAULT 0,
  task_percent INT NOT NULL DEFAULT 0,
  task_priority INT NOT NULL DEFAULT 0,
  task_start_date DATE NULL,
  task_end_date DATE NULL,
  task_lastDate_limit DATE NULL,
  task_date_type INT NOT NULL DEFAULT 0,
  task_date_limit DATE NULL,
  task_type INT NOT NULL DEFAULT 0,
  task_creator VARCHAR(255) NULL,
  task_principal VARCHAR(255) NULL,
  task_remark TEXT NULL,
  task_state INT NOT NULL DEFAULT 0,
  task_enable INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_task_resource (
  id INT NOT NULL AUTO_INCREMENT,
  tc_task_id INT NULL,
  tc_task_actor VARCHAR(255) NULL,
  tc_task_unit INT NOT NULL DEFAULT 0,
  tc_task_type INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_task_preceding (
  id INT NOT NULL AUTO_INCREMENT,
  tc_task_id INT NULL,
  tc_preceding_task_id INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_task_history (
  id INT NOT NULL AUTO_INCREMENT,
  tc_task_id INT NULL,
  tc_history_type INT NOT NULL DEFAULT 0,
  tc_init_value TEXT NULL,
  tc_update_value TEXT NULL,
  tc_update_user VARCHAR(255) NULL,
  tc_update_date DATETIME NULL,
  tc_history_remark TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_task_links (
  id INT NOT NULL AUTO_INCREMENT,
  tc_task_id INT NULL,
  tc_link_type INT NOT NULL DEFAULT 0,
  tc_link_id TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- reviews of cases and scenes (as tc_req_review for requirements)
CREATE TABLE IF NOT EXISTS tc_allcase_review (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  fk_case_id INT NULL,
  `status` INT NULL,
  reviewer VARCHAR(255) NULL,
  remark TEXT NULL,
  review_datetime VARCHAR(32) NULL,
  review_deadline VARCHAR(32) NULL,
  default1 VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_scene_review (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  fk_scene_id INT NULL,
  `status` INT NULL,
  reviewer VARCHAR(255) NULL,
  remark TEXT NULL,
  review_datetime VARCHAR(32) NULL,
  review_deadline VARCHAR(32) NULL,
  default1 VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_req_review (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  fk_rq_id INT NULL,
  `status` INT NULL,
  reviewer VARCHAR(255) NULL,
  remark TEXT NULL,
  review_datetime VARCHAR(32) NULL,
  review_deadline VARCHAR(32) NULL,
  default1 VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS requirement_attribute_value (
  rqid INT NULL,
  project_id INT NULL,
  value1 VARCHAR(255) NULL,
  value2 VARCHAR(255) NULL,
  value3 VARCHAR(255) NULL,
  value4 VARCHAR(255) NULL,
  value5 VARCHAR(255) NULL,
  value6 VARCHAR(255) NULL,
  value7 VARCHAR(255) NULL,
  value8 VARCHAR(255) NULL,
  value9 VARCHAR(255) NULL,
  value10 VARCHAR(255) NULL,
  value11 VARCHAR(255) NULL,
  value12 VARCHAR(255) NULL,
  value13 VARCHAR(255) NULL,
  value14 VARCHAR(255) NULL,
  value15 VARCHAR(255) NULL,
  value16 VARCHAR(255) NULL,
  value17 VARCHAR(255) NULL,
  value18 VARCHAR(255) NULL,
  value19 VARCHAR(255) NULL,
  value20 VARCHAR(255) NULL,
  value21 VARCHAR(255) NULL,
  value22 VARCHAR(255) NULL,
  value23 VARCHAR(255) NULL,
  value24 VARCHAR(255) NULL,
  value25 VARCHAR(255) NULL,
  value26 VARCHAR(255) NULL,
  value27 VARCHAR(255) NULL,
  value28 VARCHAR(255) NULL,
  value29 VARCHAR(255) NULL,
  value30 VARCHAR(255) NULL,
  value31 VARCHAR(255) NULL,
  value32 VARCHAR(255) NULL,
  value33 VARCHAR(255) NULL,
  value34 VARCHAR(255) NULL,
  value35 VARCHAR(255) NULL,
  value36 VARCHAR(255) NULL,
  value37 VARCHAR(255) NULL,
  value38 VARCHAR(255) NULL,
  value39 VARCHAR(255) NULL,
  value40 VARCHAR(255) NULL,
  value41 VARCHAR(255) NULL,
  value42 VARCHAR(255) NULL,
  value43 VARCHAR(255) NULL,
  value44 VARCHAR(255) NULL,
  value45 VARCHAR(255) NULL,
  value46 VARCHAR(255) NULL,
  value47 VARCHAR(255) NULL,
  value48 VARCHAR(255) NULL,
  value49 VARCHAR(255) NULL,
  value50 VARCHAR(255) NULL,
  PRIMARY KEY (rqid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS requirement_filter (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  userid INT NULL,
  filter_name VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS requirement_filter_condition (
  pk_id INT NOT NULL AUTO_INCREMENT,
  rq_filter_id INT NULL,
  column_name VARCHAR(255) NULL,
  column_index INT NULL,
  filtertype INT NULL,
  filtervalue VARCHAR(255) NULL,
  filterflag INT NULL,
  showflag INT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS plan_version_req (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  version_id INT NULL,
  version_name VARCHAR(255) NULL,
  req_id INT NULL,
  req_version_number INT NULL,
  req_name VARCHAR(255) NULL,
  created_user VARCHAR(255) NULL,
  created_date VARCHAR(32) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a requirement's test items (verification points: RequirementTestItemDao; removed with the requirement by RequirementDao)
CREATE TABLE IF NOT EXISTS tc_req_testitem (
  pk_id INT NOT NULL AUTO_INCREMENT,
  fk_req_id INT NOT NULL DEFAULT 0,
  content TEXT,
  project_id INT NOT NULL DEFAULT 0,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- files uploaded for cases and scenes (SceneCaseDao, CaseDataAccess, SceneDao): fk_id is the case (or scene) row,
-- file_type 0 a case's own file
CREATE TABLE IF NOT EXISTS allupload_file (
  pk_id INT NOT NULL,
  project_id INT NOT NULL DEFAULT 0,
  file_type INT NOT NULL DEFAULT 0,
  filepath VARCHAR(1024) NULL,
  filepath2 VARCHAR(1024) NULL,
  filepath3 VARCHAR(1024) NULL,
  file1 VARCHAR(255) NULL,
  file2 VARCHAR(255) NULL,
  file3 VARCHAR(255) NULL,
  fk_id INT NULL,
  PRIMARY KEY (pk_id,project_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_req_scene (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  fk_req_id INT NULL,
  scene_name VARCHAR(255) NULL,
  scene_rbt INT NULL,
  created_user VARCHAR(255) NULL,
  created_date VARCHAR(32) NULL,
  scene_desc TEXT NULL,
  scene_complexity INT NULL,
  target_source VARCHAR(255) NULL,
  version_id INT NULL,
  file_name VARCHAR(255) NULL,
  `master` VARCHAR(255) NULL,
  source_type INT NULL,
  auditing_state INT NULL,
  precondition TEXT NULL,
  sceneimg LONGBLOB NULL,
  `alias` VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- no modulename of its own (the scene DAOs read the component's beside it; two made it ambiguous)
CREATE TABLE IF NOT EXISTS tc_scene_set (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  fk_scene_id INT NULL,
  fk_com_id INT NULL,
  case_name VARCHAR(255) NULL,
  case_role VARCHAR(255) NULL,
  case_type INT NULL,
  wl_action INT NULL,
  description TEXT NULL,
  created_user VARCHAR(255) NULL,
  created_date VARCHAR(32) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_scene_set_io (
  project_id INT NULL,
  fk_scene_id INT NULL,
  `type` INT NULL,
  `name` VARCHAR(255) NULL,
  assign VARCHAR(255) NULL,
  `value` TEXT NULL,
  description TEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_scene_set_dep (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  fk_scene_id INT NULL,
  case_name VARCHAR(255) NULL,
  depend VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS testplan (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  `name` VARCHAR(255) NULL,
  tier VARCHAR(255) NULL,
  description TEXT NULL,
  plantype INT NULL,
  estimate_startdate VARCHAR(32) NULL,
  estimate_enddate VARCHAR(32) NULL,
  fact_startdate VARCHAR(32) NULL,
  fact_enddate VARCHAR(32) NULL,
  reqs TEXT NULL,
  envdesc TEXT NULL,
  testset VARCHAR(255) NULL,
  created_user VARCHAR(255) NULL,
  created_date VARCHAR(32) NULL,
  default1 VARCHAR(255) NULL,
  default2 VARCHAR(255) NULL,
  default3 VARCHAR(255) NULL,
  plan_rbt INT NULL,
  reviewer VARCHAR(255) NULL,
  `status` INT NULL,
  remark TEXT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS plan_cycle (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  plan_id INT NULL,
  `name` VARCHAR(255) NULL,
  cycle_state INT NULL,
  startdate VARCHAR(32) NULL,
  enddate VARCHAR(32) NULL,
  cycle_type INT NULL,
  parentid INT NULL,
  description TEXT NULL,
  created_user VARCHAR(255) NULL,
  created_date VARCHAR(32) NULL,
  tier VARCHAR(255) NULL,
  default1 VARCHAR(255) NULL,
  default2 VARCHAR(255) NULL,
  default3 VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS plan_cycle_set (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  cycle_id INT NULL,
  set_table_name VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  cycle_state INT NULL,
  created_user VARCHAR(255) NULL,
  created_date VARCHAR(32) NULL,
  run_owner_uname VARCHAR(255) NULL,
  run_starttime VARCHAR(32) NULL,
  run_endtime VARCHAR(32) NULL,
  plan_id INT NULL,
  tier VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS component (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  modulename VARCHAR(255) NULL,
  groupname VARCHAR(255) NULL,
  rootname VARCHAR(255) NULL,
  description TEXT NULL,
  scriptname VARCHAR(255) NULL,
  dataname VARCHAR(255) NULL,
  version VARCHAR(255) NULL,
  runnerid INT NULL,
  extend_com_id INT NULL,
  parent_id INT NULL DEFAULT 0,
  `type` INT NULL,
  `level` INT NULL DEFAULT 0,
  tier VARCHAR(255) NULL,
  created_user VARCHAR(255) NULL,
  created_date VARCHAR(32) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_constraints_rule (
  pk_id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  fk_com_id INT NULL,
  target_field VARCHAR(255) NULL,
  description TEXT NULL,
  paramvalue TEXT NULL,
  read_only_marking INT NULL,
  condition_field VARCHAR(255) NULL,
  check_field VARCHAR(255) NULL,
  check_name VARCHAR(255) NULL,
  con_value VARCHAR(255) NULL,
  res_value VARCHAR(255) NULL,
  con_value_index INT NULL,
  res_value_index INT NULL,
  hascondition INT NULL,
  `conditions` TEXT NULL,
  check_rule VARCHAR(255) NULL,
  default1 VARCHAR(255) NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS lock_manage (
  id INT NOT NULL AUTO_INCREMENT,
  project_id INT NULL,
  module_id INT NULL,
  isenablelock INT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- manual runs, their cases, steps, files and logs (com.ixvavex.manualtest, flex mc)
CREATE TABLE IF NOT EXISTS mcm_run_baseinfo (run_id VARCHAR(64) NOT NULL PRIMARY KEY, run_name VARCHAR(255), plan_run_name VARCHAR(255), plan_state INT DEFAULT 0, run_add_time DATETIME, run_desc TEXT, run_remarks TEXT, run_perform_starttime DATETIME, run_perform_endtime DATETIME, run_perform_uname VARCHAR(255), run_project_id VARCHAR(255), cycle_set_id INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_baseinfo (case_id VARCHAR(64) NOT NULL PRIMARY KEY, case_user_name VARCHAR(255), case_name VARCHAR(255), case_version VARCHAR(255), case_state INT DEFAULT 0, case_starttime DATETIME, case_endtime DATETIME, group_name VARCHAR(255), group_run_id VARCHAR(255), demand_id VARCHAR(255), case_error_desc TEXT, case_error_file VARCHAR(255), case_desc TEXT, case_precondition TEXT, case_source_id INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_steps_baseinfo (steps_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, case_id VARCHAR(255), case_steps TEXT, case_steps_seq INT, case_expected_result TEXT, case_fact_result TEXT, description TEXT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_log_steps_baseinfo (steps_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, case_id VARCHAR(255), case_steps TEXT, case_steps_seq INT, case_expected_result TEXT, case_fact_result TEXT, description TEXT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_file (file_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, case_id VARCHAR(255), file_str VARCHAR(255), server_str VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_log_baseinfo (log_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, log_case_id VARCHAR(255), log_case_name VARCHAR(255), log_case_group_name VARCHAR(255), log_case_version VARCHAR(255), log_case_starttime DATETIME, log_case_endtime DATETIME, log_starttime DATETIME, log_endtime DATETIME, log_state INT DEFAULT 0, log_submit_state INT, log_user_name VARCHAR(255), log_run_baseinfo_id INT, log_req_id INT, log_table_name VARCHAR(255), case_desc TEXT, case_error_desc TEXT, case_precondition TEXT, log_source_id INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_run_log_baseinfo (run_log_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, run_plan_name VARCHAR(255), run_name VARCHAR(255), run_log_state INT, run_owner_uname VARCHAR(255), run_starttime DATETIME, run_endtime DATETIME, run_success_num INT, run_fail_num INT, run_notexec_num INT, project_id INT, run_desc TEXT, run_remarks TEXT, cycle_set_id INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_req_scene (pk_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, project_Id INT, req_id INT, reqName VARCHAR(255), case_table_name VARCHAR(255), case_RBT VARCHAR(255), scene_id INT, senceName VARCHAR(255), case_is_Invalidation INT, log_run_baseinfo_id INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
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
-- test runs: a set copied by RunDao (positional "insert ... select", so the column order matters), results per component
CREATE TABLE IF NOT EXISTS allrun_set (project_Id INT, case_name VARCHAR(255), case_clazz VARCHAR(255), case_type INT, case_role VARCHAR(255), case_data VARCHAR(255), table_name VARCHAR(255), wl_action INT, wl_case VARCHAR(255), version VARCHAR(255), description TEXT, case_state INT, set_name VARCHAR(255), runname VARCHAR(255), flag INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_set_dep (project_id INT, case_name VARCHAR(255), depend VARCHAR(255), depend_state INT, set_name VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_set_io (project_id INT, type INT, name VARCHAR(255), assign VARCHAR(255), value TEXT, description TEXT, state INT, set_name VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_set_err (project_id INT, comname VARCHAR(255), errdate DATE, errmsg TEXT, set_name VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_set_log (project_id INT, comname VARCHAR(255), logdate DATE, logmsg TEXT, set_name VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_set_img (project_id INT, comname VARCHAR(255), imgdate DATE, name VARCHAR(255), content LONGBLOB, set_name VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_req_scene (pk_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, project_Id INT, req_id INT, reqName VARCHAR(255), case_table_name VARCHAR(255), case_RBT VARCHAR(255), scene_id INT, senceName VARCHAR(255), case_is_Invalidation INT, setname VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- test-case designer import (SceneImporter, SceneDao): manual scene steps (positional insert, so the column order matters), requirement/data bindings
CREATE TABLE IF NOT EXISTS manualscene (seq INT, project_id INT, fk_scene_id INT, name TEXT, expected_result TEXT, created_user VARCHAR(255), created_date DATE, description TEXT, KEY (fk_scene_id)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_dp_req_relation (pk_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, project_id INT, req_id INT, bind_desc VARCHAR(255), user_name VARCHAR(255), binding_date VARCHAR(32), req_name VARCHAR(255), scene_name VARCHAR(255), para_name VARCHAR(255), cols_name VARCHAR(255), check_mode INT, fk_dp_id INT, fk_id INT, type INT, default1 VARCHAR(255), default2 VARCHAR(255), default3 VARCHAR(255), default4 VARCHAR(255), default5 VARCHAR(255), KEY (fk_id)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- the data dictionary (DictionaryDao, ComponentDao): dictionaries, their items, the items' values, components' quotes
CREATE TABLE IF NOT EXISTS tc_data_dict (
  pk_id INT NOT NULL,
  data_dicti_name VARCHAR(200) NULL,
  data_dict_desc VARCHAR(1000) NULL,
  data_dict_ascript VARCHAR(200) NULL,
  project_id INT NULL,
  parentId INT NULL,
  level INT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_data_items (
  pk_id INT NOT NULL AUTO_INCREMENT,
  fk_dict_id INT NULL,
  data_items_name VARCHAR(200) NULL,
  data_items_desc VARCHAR(1000) NULL,
  data_items_type VARCHAR(50) NULL,
  locked_state VARCHAR(50) NULL,
  read_only_marking VARCHAR(50) NULL,
  combination_type VARCHAR(50) NULL,
  check_value VARCHAR(1000) NULL,
  project_id INT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_data_value (
  pk_id INT NOT NULL AUTO_INCREMENT,
  value_type VARCHAR(50) NULL,
  items_value VARCHAR(1000) NULL,
  value_desc VARCHAR(1000) NULL,
  selectedValue VARCHAR(1000) NULL,
  fk_items_id INT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS com_dict_relation (
  pk_id INT NOT NULL,
  dict_itemsId INT NULL,
  dict_itemsName VARCHAR(200) NULL,
  checkMode VARCHAR(50) NULL,
  itemsInfo VARCHAR(1000) NULL,
  itemsValue VARCHAR(1000) NULL,
  fk_data_id INT NULL,
  project_id INT NULL,
  PRIMARY KEY (pk_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- the project's runs (RunNameChecker: run names; RunDao inserts 12 values into <schema>.allrun by position: RUN_<n> is the runtimetable, the run's root key its setname), as testcenter.allrun
CREATE TABLE IF NOT EXISTS allrun (project_id INT NOT NULL, runname VARCHAR(255) NOT NULL, runtimetable VARCHAR(255), description VARCHAR(255), sourcedb VARCHAR(255), setname VARCHAR(255), setVersion VARCHAR(255), runner VARCHAR(255), state INT DEFAULT -1, start DATETIME, finish DATETIME, maxReqLevel INT DEFAULT 1, PRIMARY KEY (project_id, runname)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a requirement nobody has locked reads lock type 0 (RequirementAction.checkLock/upLock)
ALTER TABLE requirement ALTER COLUMN rq_lock_type SET DEFAULT 0;
-- a manual run's row in the order TestPlanCaseDao.insertRunBaseinfo writes its 12 values
ALTER TABLE mcm_run_baseinfo MODIFY run_project_id VARCHAR(255) AFTER run_id, MODIFY plan_run_name VARCHAR(255) AFTER run_project_id, MODIFY run_name VARCHAR(255) AFTER plan_run_name, MODIFY run_add_time DATETIME AFTER run_name, MODIFY run_perform_starttime DATETIME AFTER run_add_time, MODIFY run_perform_endtime DATETIME AFTER run_perform_starttime, MODIFY run_perform_uname VARCHAR(255) AFTER run_perform_endtime, MODIFY plan_state INT DEFAULT 0 AFTER run_perform_uname, MODIFY run_desc TEXT AFTER plan_state, MODIFY run_remarks TEXT AFTER run_desc;
-- and its cases' rows as insertCaseBaseinfos writes them (group_run_id before group_name, as insertCaseBaseinfo names them)
ALTER TABLE mcm_case_baseinfo MODIFY group_run_id VARCHAR(255) AFTER case_endtime;
-- saved statistics reports (flex/dao/impl/ReportDaoImpl, behind ReportAction)
CREATE TABLE IF NOT EXISTS tc_report (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255), seriesType VARCHAR(20), seriesConditions TEXT, conditions TEXT, chartType VARCHAR(20), userName VARCHAR(255), projectId INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a role and the argument rows of its users, in the column order RoleDao.saveRun inserts them
CREATE TABLE IF NOT EXISTS role (
  name VARCHAR(255) NOT NULL,
  project_id INT NOT NULL DEFAULT 0,
  loginName VARCHAR(255) NULL,
  loginTable VARCHAR(255) NULL,
  logoutName VARCHAR(255) NULL,
  logoutTable VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS roleuser (
  project_id INT NOT NULL DEFAULT 0,
  roleName VARCHAR(255) NULL,
  userName VARCHAR(255) NULL,
  argType INT NOT NULL DEFAULT 0,
  argName VARCHAR(255) NULL,
  argValue VARCHAR(255) NULL,
  state INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- an automatic run's case log in the project's schema (RunQueryServiceImpl.listRunReqScenes/listRunCases: the run report's requirement and case lists),
-- in the order RunDao.insertCaseLog/deleteTestCase insert its 15 values when a run ends
CREATE TABLE IF NOT EXISTS allrun_caselog (project_id INT, rqid INT DEFAULT 0, case_name VARCHAR(255), case_clazz VARCHAR(255), type INT DEFAULT 0, total INT DEFAULT 0, ready INT DEFAULT 0, success INT DEFAULT 0, failed INT DEFAULT 0, checktotal INT DEFAULT 0, checkfailed INT DEFAULT 0, state INT DEFAULT 0, table_name VARCHAR(255), runname VARCHAR(255), set_name VARCHAR(255), KEY (project_id, runname)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- the project's platform profiles (McmCaseBaseinfoDao.findProjectProfiles: the bug form of a case), as testcenter.project_profile_table
CREATE TABLE IF NOT EXISTS project_profile_table (id INT NOT NULL AUTO_INCREMENT, project_id INT NOT NULL DEFAULT 0, platform VARCHAR(255) NULL, os VARCHAR(255) NULL, os_build VARCHAR(255) NULL, description TEXT, PRIMARY KEY (id)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a case's requirements (TestCaseDao.deleteRequirementCase when a case is deleted, RunDao/AllRunDao report queries), by the column names they read
CREATE TABLE IF NOT EXISTS requirement_case (projectid INT NULL, reqid INT NULL, caseName VARCHAR(255) NULL, caseTableName VARCHAR(255) NULL, KEY (projectid, caseTableName)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a manual component's rows: six inserted by position (seq, project, component, three values: ComponentDao.importTable, flex saveManualComponents);
-- the component is read as comId, and as com_name where a component or group is deleted (ComponentDao.writeRow)
CREATE TABLE IF NOT EXISTS manualcomponent (seq INT NULL, project_id INT NULL, comId VARCHAR(255) NULL, param VARCHAR(255) NULL, `value` TEXT NULL, description TEXT NULL, com_name VARCHAR(255) AS (comId) VIRTUAL INVISIBLE) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a plan's run log, read and written beside testplan in the project's schema (TestPlanDao.addRunRecord, updatePlanName, deleteRunRecord)
CREATE TABLE IF NOT EXISTS planlog (id VARCHAR(64) NOT NULL, runid VARCHAR(255), planname VARCHAR(255), project_id VARCHAR(32), PRIMARY KEY (id), KEY (project_id, planname)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a plan's roles (TestPlanDao.importRows inserts them by these names; deleteRunRecord removes them with the plan)
CREATE TABLE IF NOT EXISTS tc_plan_role (project_id INT NULL, pk_id INT NOT NULL, fk_plan_id INT NULL, testset_name VARCHAR(255) NULL, role_name VARCHAR(255) NULL, set_table VARCHAR(255) NULL, case_table VARCHAR(255) NULL, com_name VARCHAR(255) NULL, set_name VARCHAR(255) NULL, set_case_name VARCHAR(255) NULL, set_case_clazz VARCHAR(255) NULL, case_name VARCHAR(255) NULL, PRIMARY KEY (pk_id)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a plan's cases (the run root of a plan: EXTExecutorAction, JdbcTestSetDao.addTestCase, RunDao.initRunCases), in the column order JdbcTestSetDao.removeCases inserts them
CREATE TABLE IF NOT EXISTS plan_set (project_id INT, case_name VARCHAR(255), case_clazz VARCHAR(255), case_type INT, case_role VARCHAR(255), case_data VARCHAR(255), table_name VARCHAR(255), wl_action INT, wl_case VARCHAR(255), version VARCHAR(255), description TEXT, case_state INT, set_name VARCHAR(255), `flag` INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS plan_set_dep (project_id INT, case_name VARCHAR(255), depend VARCHAR(255), depend_state INT, set_name VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS plan_set_io (project_id INT, `type` INT, `name` VARCHAR(255), assign VARCHAR(255), `value` TEXT, description TEXT, `state` INT, set_name VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a run's role users: roleuser's rows and the run's set (RunDao.checkPermissionInTx: select *,set_name from roleuser)
CREATE TABLE IF NOT EXISTS allrun_roleuser (project_id INT NOT NULL DEFAULT 0, roleName VARCHAR(255) NULL, userName VARCHAR(255) NULL, argType INT NOT NULL DEFAULT 0, argName VARCHAR(255) NULL, argValue VARCHAR(255) NULL, state INT NOT NULL DEFAULT 0, set_name VARCHAR(255) NULL) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a run's requirement summary, in the order RunDao.buildRequirementSummary inserts its 15 values when a run ends
CREATE TABLE IF NOT EXISTS allrun_requirementlog (project_id INT, `level` INT DEFAULT 0, rqid INT DEFAULT 0, totalCase INT DEFAULT 0, readyCase INT DEFAULT 0, successCase INT DEFAULT 0, failedCase INT DEFAULT 0, checkfailedCase INT DEFAULT 0, checkTotal INT DEFAULT 0, checkFailed INT DEFAULT 0, totalCom INT DEFAULT 0, readyCom INT DEFAULT 0, successCom INT DEFAULT 0, failedCom INT DEFAULT 0, set_name VARCHAR(255), KEY (project_id, set_name)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- the summary takes a requirement's level by the run's set name (requirement.set_name); hidden from the requirement DAOs' positional inserts and select *
ALTER TABLE requirement ADD COLUMN IF NOT EXISTS set_name VARCHAR(255) NULL INVISIBLE;
-- data ports (biz/dao/RequirementService, flex DataPortDao, SceneDao, DataportParamDao) and the values stored under a port's columns
CREATE TABLE IF NOT EXISTS tc_dataport (pk_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, project_id INT, name VARCHAR(255), remark TEXT, useType INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_dp_datas (pk_id INT NOT NULL PRIMARY KEY, headername VARCHAR(255), datas TEXT, mark INT, state INT, fk_dp_id INT, projectid INT, row_flag INT, KEY (fk_dp_id)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- a data port's columns and value rows (flex DataPortDao, ComponentDao, TestDataQueryDao, RunDao, DataportParamDao); a column's values sit in value<column_seq>, which no code adds, so the row holds value1..value20; the cases that used a value row
CREATE TABLE IF NOT EXISTS tc_dp_columns (pk_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, fk_dp_id INT, projectId INT, column_name VARCHAR(255), column_seq INT, KEY (fk_dp_id)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_dp_values (pk_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, fk_dp_id INT, projectId INT, row_index INT, is_used INT DEFAULT 0, value1 VARCHAR(255), value2 VARCHAR(255), value3 VARCHAR(255), value4 VARCHAR(255), value5 VARCHAR(255), value6 VARCHAR(255), value7 VARCHAR(255), value8 VARCHAR(255), value9 VARCHAR(255), value10 VARCHAR(255), value11 VARCHAR(255), value12 VARCHAR(255), value13 VARCHAR(255), value14 VARCHAR(255), value15 VARCHAR(255), value16 VARCHAR(255), value17 VARCHAR(255), value18 VARCHAR(255), value19 VARCHAR(255), value20 VARCHAR(255), KEY (fk_dp_id)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS tc_dp_values_cases (pk_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, fk_dp_value_id INT, fk_case_id INT, run_caseId VARCHAR(255), projectId INT, KEY (fk_dp_value_id)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
