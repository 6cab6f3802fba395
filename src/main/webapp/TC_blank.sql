-- part g7
-- manual runs, their cases, steps, files and logs (com.ixvavex.manualtest, flex mc)
CREATE TABLE IF NOT EXISTS mcm_run_baseinfo (run_id VARCHAR(64) NOT NULL PRIMARY KEY, run_name VARCHAR(255), plan_run_name VARCHAR(255), plan_state INT DEFAULT 0, run_add_time DATETIME, run_desc TEXT, run_remarks TEXT, run_perform_starttime DATETIME, run_perform_endtime DATETIME, run_perform_uname VARCHAR(255), run_project_id VARCHAR(255), cycle_set_id INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_baseinfo (case_id VARCHAR(64) NOT NULL PRIMARY KEY, case_user_name VARCHAR(255), case_name VARCHAR(255), case_version VARCHAR(255), case_state INT DEFAULT 0, case_starttime DATETIME, case_endtime DATETIME, group_name VARCHAR(255), group_run_id VARCHAR(255), demand_id VARCHAR(255), case_error_desc TEXT, case_error_file VARCHAR(255), case_desc TEXT, case_precondition TEXT, case_source_id INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_steps_baseinfo (steps_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, case_id VARCHAR(255), case_steps TEXT, case_steps_seq INT, case_expected_result TEXT, case_fact_result TEXT, description TEXT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_log_steps_baseinfo (steps_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, case_id VARCHAR(255), case_steps TEXT, case_steps_seq INT, case_expected_result TEXT, case_fact_result TEXT, description TEXT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_file (file_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, case_id VARCHAR(255), file_str VARCHAR(255), server_str VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_log_baseinfo (log_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, log_case_id VARCHAR(255), log_case_name VARCHAR(255), log_case_group_name VARCHAR(255), log_case_version VARCHAR(255), log_case_starttime DATETIME, log_case_endtime DATETIME, log_starttime DATETIME, log_endtime DATETIME, log_state INT DEFAULT 0, log_submit_state INT, log_user_name VARCHAR(255), log_run_baseinfo_id INT, log_req_id INT, log_table_name VARCHAR(255), case_desc TEXT, case_error_desc TEXT, case_precondition TEXT, log_source_id INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_run_log_baseinfo (run_log_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, run_plan_name VARCHAR(255), run_name VARCHAR(255), run_log_state INT, run_owner_uname VARCHAR(255), run_starttime DATETIME, run_endtime DATETIME, run_success_num INT, run_fail_num INT, run_notexec_num INT, project_id INT, run_desc TEXT, run_remarks TEXT, cycle_set_id INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS mcm_case_req_scene (pk_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, project_Id INT, req_id INT, reqName VARCHAR(255), case_table_name VARCHAR(255), case_RBT VARCHAR(255), scene_id INT, senceName VARCHAR(255), case_is_Invalidation INT, log_run_baseinfo_id INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- /part g7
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
-- /part g1
-- part g2
-- test runs: a set copied by RunDao (positional "insert ... select", so the column order matters), results per component
CREATE TABLE IF NOT EXISTS allrun_set (project_Id INT, case_name VARCHAR(255), case_clazz VARCHAR(255), case_type INT, case_role VARCHAR(255), case_data VARCHAR(255), table_name VARCHAR(255), wl_action INT, wl_case VARCHAR(255), version VARCHAR(255), description TEXT, case_state INT, set_name VARCHAR(255), runname VARCHAR(255), flag INT) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_set_dep (project_id INT, case_name VARCHAR(255), depend VARCHAR(255), depend_state INT, set_name VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_set_io (project_id INT, type INT, name VARCHAR(255), assign VARCHAR(255), value TEXT, description TEXT, state INT, set_name VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_set_err (project_id INT, comname VARCHAR(255), errdate DATE, errmsg TEXT, set_name VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_set_log (project_id INT, comname VARCHAR(255), logdate DATE, logmsg TEXT, set_name VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_set_img (project_id INT, comname VARCHAR(255), imgdate DATE, name VARCHAR(255), content LONGBLOB, set_name VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS allrun_req_scene (pk_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, project_Id INT, req_id INT, reqName VARCHAR(255), case_table_name VARCHAR(255), case_RBT VARCHAR(255), scene_id INT, senceName VARCHAR(255), case_is_Invalidation INT, setname VARCHAR(255), runname VARCHAR(255)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- /part g2
