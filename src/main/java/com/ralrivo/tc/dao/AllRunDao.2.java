package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCase;
import com.ralrivo.tc.testcase.TestComponent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class AllRunDao extends AbstractDao implements TestCaseDao3 {

    private void insertRunSet(Connection connection, TestCase testCaseNode, Vector source, Integer projectId) throws SQLException {
        Statement stc = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            String tc_table_name = testCaseNode.getCaseTable();
            String dep_tb_name = tc_table_name + "_dep";
            String io_tb_name = tc_table_name + "_io";
            String tc_alltable_name = "allrun_set";
            String dep_alltable_name = "allrun_set_dep";
            String io_alltable_name = "allrun_set_io";
            String err_alltable_name = "allrun_set_err";
            String log_alltable_name = "allrun_set_log";

            String io_rslt = "l";
            String sql = null;
            stc = connection.createStatement();

            sql = "insert into " + tc_alltable_name + " select project_Id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,set_name,'"
                    + testCaseNode.getRunName() + "'" + ",flag from " + tc_table_name + " where set_name='" + testCaseNode.getSetName() + "' and project_Id='" + projectId + "'";
            stc.execute(sql);
            sql = "update " + tc_alltable_name + " set case_state = 0 where  set_name = '" + testCaseNode.getSetName() + "' and project_id = '" + projectId + "' and runname='"
                    + testCaseNode.getRunName() + "'";
            stc.execute(sql);


            sql = "insert into " + dep_alltable_name + " select project_id,case_name,depend,depend_state,set_name," + "'" + testCaseNode.getRunName() + "'" + " from "
                    + dep_tb_name + " where set_name = '" + testCaseNode.getSetName() + "' and project_Id='" + projectId + "'";
            stc.execute(sql);
            sql = "update " + dep_alltable_name + " set depend_state = 0 where set_name='" + testCaseNode.getSetName() + "' and project_id = '" + projectId + "' and runname='" + testCaseNode.getRunName() + "'";
            stc.execute(sql);

            sql = "insert into " + io_alltable_name + " select project_id,type,name,assign,value,description,state,set_name," + "'" + testCaseNode.getRunName()
                    + "'" + " from " + io_tb_name + " where set_name='" + testCaseNode.getSetName() + "' and project_Id='" + projectId + "'";
            stc.execute(sql);

            testCaseNode.getChildren();

            TestCase parent_node = testCaseNode.getParent();
            if (parent_node == null) {
                if (source != null && source.size() > 0) {
                    String sql2 = "update " + io_alltable_name + " set value = ?" + " where runname = '" + testCaseNode.getRunName() + "'" + " and set_name='" + testCaseNode.getSetName() +
                                  "'" + " and name = ? and type = ? and project_Id='" + projectId + "'";
                    pstmt = connection.prepareStatement(sql2);
                    Argument arg = null;
                    for (java.util.Iterator it_source = source.iterator(); it_source.hasNext();
                            ) {
                        arg = (Argument) it_source.next();
                        pstmt.setString(1, (String) arg.getValue());
                        pstmt.setString(2, arg.getName());
                        pstmt.setInt(3, 0);
                        pstmt.execute();
                    }
                    pstmt.close();
                }
            } else {
                String parent_io_tb_name = parent_node.getCaseTable() + "_io";
                sql = "update " + io_alltable_name + " a set value = (select value from " + parent_io_tb_name +
                      " b where  project_Id = '" + projectId + "'" + " and set_Name = '" + parent_node.getSetName() + "' and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) " +
                      "where project_Id = '" + projectId + "'" + " and set_Name = '" + parent_node.getSetName() + "' and a.type = ?" +
                      " and exists ( select 1 from " +
                      parent_io_tb_name + " c where  project_Id = '" + projectId + "'" + " and set_name = '" + parent_node.getSetName() + "' and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)";
                pstmt = connection.prepareStatement(sql);
                pstmt.setString(1, testCaseNode.getName());
                pstmt.setInt(2, 4);
                pstmt.setInt(3, 0);
                pstmt.setInt(4, 0);
                pstmt.setString(5, testCaseNode.getName());
                pstmt.setInt(6, 4);
                pstmt.setInt(7, 0);
                pstmt.execute();
                pstmt.close();

                sql = "update " + io_alltable_name + " a set value = (select value from " + parent_io_tb_name +
                      " b where  project_Id = '" + projectId + "'" + " and set_name = '" + parent_node.getSetName() + "' and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) " +
                      "where project_Id = '" + projectId + "'" + " and set_name = '" + parent_node.getSetName() + "' and a.type = ?" +
                      " and exists ( select 1 from " +
                      parent_io_tb_name + " c where  project_Id = '" + projectId + "'" + " and set_name = '" + parent_node.getSetName() + "' and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?)";
                pstmt = connection.prepareStatement(sql);
                pstmt.setString(1, testCaseNode.getName());
                pstmt.setInt(2, 0);
                pstmt.setInt(3, 3);
                pstmt.setInt(4, 0);
                pstmt.setInt(5, 0);
                pstmt.setString(6, testCaseNode.getName());
                pstmt.setInt(7, 0);
                pstmt.setInt(8, 3);
                pstmt.setInt(9, 0);
                pstmt.execute();
                pstmt.close();
            }

            sql = "select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from "
                    + tc_alltable_name + " where runname = '" + testCaseNode.getRunName() + "'" + " and set_name='" + testCaseNode.getSetName() + "'"
                    + " and project_id='" + projectId + "'";

            rs = stc.executeQuery(sql);
            String name = null;
            String clazz = null;
            String role = null;
            int type;
            TestComponent child = null;
            String data = null;
            String tablename = null;
            int wl_action;
            String wl_case;
            String setname;
            String runname;
            int size = 0;
            while (rs != null && rs.next()) {
                // 将每个测试用例加入到测试套的对象孩子节点中去。
                name = rs.getString(1);
                clazz = rs.getString(2);
                type = rs.getInt(3);
                role = rs.getString(4);
                data = rs.getString(5);
                tablename = rs.getString(6);
                wl_action = rs.getInt(7);
                wl_case = rs.getString(8);
                setname = rs.getString(9);
                runname = rs.getString(10);
                size++;
                if (type == 2) {
                    child = new com.lormeria.testcase.TestCaseNode(name);
                } else {
                    child = new TestCase(testCaseNode, name, clazz, role, data);

                    ((TestCase) child).setTableName(tablename);
                    ((TestCase) child).setRunName(runname);
                    if (type == 0) {
                        ((TestCase) child).setCaseTable("allcase_set");
                    } else if (type == 1) {
                        ((TestCase) child).setCaseTable("allset_set");
                    }

                }
                child.setType(type);
                child.setCaseClass(clazz);
                child.setRole(role);
                child.setData(data);
                child.setInitialData(data);
                child.setWlAction(wl_action);
                child.setWlCase(wl_case);
                child.setSetName(setname);
                testCaseNode.addChild(child);
            }
            testCaseNode.setCaseCount(size);
            testCaseNode.setLoaded(true);

        } finally {
            try {
                if (stc != null) {
                    stc.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    private void insertRunSetMerged(Connection connection, TestCase testCaseNode, Vector source, Integer projectId) throws SQLException {

        Statement stc = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            String tc_table_name = testCaseNode.getCaseTable();
            String dep_tb_name = tc_table_name + "_dep";
            String io_tb_name = tc_table_name + "_io";
            String tc_alltable_name = "allrun_set";
            String dep_alltable_name = "allrun_set_dep";
            String io_alltable_name = "allrun_set_io";
            String err_alltable_name = "allrun_set_err";
            String log_alltable_name = "allrun_set_log";
            String img_alltable_name = "allrun_set_img";

            Map map = null;
            Vector v_product = new Vector();
            StringBuffer sb = new StringBuffer();

            stc = connection.createStatement();

            sb.append("insert into " + tc_alltable_name + " select project_Id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,set_name,'"
                      + testCaseNode.getRunName() + "'" + " from " + tc_table_name + " where set_name='" + testCaseNode.getSetName() + "' and project_Id='" + projectId + "'");
            stc.execute(sb.toString());
            Vector v = new Vector();

            String sql = "insert into " + dep_alltable_name + " select project_id,case_name,depend,depend_state,set_name," + "'" + testCaseNode.getRunName() + "'" + " from " +
                  dep_tb_name + " where set_name = '" + testCaseNode.getSetName() + "' and project_Id='" + projectId + "'";

            stc.execute(sql);
            v.removeAllElements();

            if (sb.length() > 0) {
                sb.delete(0, sb.length());
            }
            sb.append(" select project_id,type,name,assign,value,description,state,set_name,'" + testCaseNode.getRunName() + "'");
            sb.append(" from " + io_tb_name);
            sb.append(" where set_name='" + testCaseNode.getSetName() + "'");
            sb.append(" and project_Id='" + projectId + "'");

            rs = stc.executeQuery(sb.toString());
            while (rs.next()) {
                map = new HashMap();
                map.put("project_id", rs.getString("project_id"));
                map.put("type", rs.getInt("type"));
                map.put("name", rs.getString("name"));
                map.put("assign", rs.getString("assign"));
                map.put("value", rs.getString("value"));
                map.put("description", rs.getString("description"));
                map.put("state", rs.getInt("state"));
                map.put("set_name", rs.getString("set_name"));
                map.put("runname", testCaseNode.getRunName());
                v.add(map);
            }
            if (v.size() > 0) {
                for (Iterator it = v.iterator(); it.hasNext();) {
                    map = (Map) it.next();

                    if (sb.length() > 0) {
                        sb.delete(0, sb.length());
                    }
                    sb.append(" select project_id,type,name,assign,value,description,state,set_name,'" + testCaseNode.getRunName() + "'");
                    sb.append(" from " + io_alltable_name);
                    sb.append(" where set_name='" + map.get("set_name"));
                    sb.append("' and project_Id='" + map.get("project_id") + "' and runname = '" + testCaseNode.getRunName() + "'");
                    sb.append(" and name='" + map.get("name") + "' and assign='" + map.get("assign") + "'");
                    sb.append(" and value='" + map.get("value") + "' and type=" + map.get("type"));
                    sb.append(" and state=" + map.get("state"));

                    rs = stc.executeQuery(sb.toString());

                    if (rs.next()) {
                        continue;
                    } else {
                        sb.delete(0, sb.length());
                    }
                    sb.append("insert into " + io_alltable_name + " value ('" + map.get("project_id") + "'");
                    sb.append("," + map.get("type"));
                    sb.append(",'" + map.get("name") + "'");
                    sb.append(",'" + map.get("assign") + "'");
                    sb.append(",'" + map.get("value") + "'");
                    sb.append(",'" + map.get("description") + "'");
                    sb.append("," + map.get("state"));
                    sb.append(",'" + map.get("set_name") + "'");
                    sb.append(",'" + map.get("runname") + "')");
                    stc.execute(sb.toString());
                }
            }
            testCaseNode.getChildren();

            TestCase parent_node = testCaseNode.getParent();
            if (parent_node == null) {
                if (source != null && source.size() > 0) {
                    if (sb.length() > 0) {
                        sb.delete(0, sb.length());
                    }
                    sb.append("update " + io_alltable_name);
                    sb.append(" set value = ?");
                    sb.append(" where runname = " + "'" + testCaseNode.getRunName() + "'");
                    sb.append(" and set_name='" + testCaseNode.getSetName() + "'");
                    sb.append(" and name = ? and type = ? and project_Id='" + projectId + "'");

                    pstmt = connection.prepareStatement(sb.toString());
                    Argument arg = null;
                    for (java.util.Iterator it_source = source.iterator(); it_source.hasNext();) {
                        arg = (Argument) it_source.next();
                        pstmt.setString(1, (String) arg.getValue());
                        pstmt.setString(2, arg.getName());
                        pstmt.setInt(3, 0);
                        pstmt.execute();
                    }
                    pstmt.close();
                }

            } else {
                String parent_io_tb_name = parent_node.getCaseTable() + "_io";
                if (sb.length() > 0) {
                    sb.delete(0, sb.length());
                }
                sb.append("update " + io_alltable_name).append(" a set value = (select value from " + parent_io_tb_name).append(" b where  project_Id = '" + projectId + "'")
                  .append(" and set_Name = '" + parent_node.getSetName() + "' and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) ")
                  .append("where project_Id = '" + projectId + "'").append(" and set_Name = '" + parent_node.getSetName() + "' and a.type = ?")
                  .append(" and exists ( select 1 from " + parent_io_tb_name).append(" c where  project_Id = '" + projectId + "'")
                  .append(" and set_name = '" + parent_node.getSetName() + "' and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)");

                pstmt = connection.prepareStatement(sb.toString());
                pstmt.setString(1, testCaseNode.getName());
                pstmt.setInt(2, 4);
                pstmt.setInt(3, 0);
                pstmt.setInt(4, 0);
                pstmt.setString(5, testCaseNode.getName());
                pstmt.setInt(6, 4);
                pstmt.setInt(7, 0);
                pstmt.execute();
                pstmt.close();
                if (sb.length() > 0) {
                    sb.delete(0, sb.length());
                }

                sb.append("update " + io_alltable_name).append(" a set value = (select value from " + parent_io_tb_name).append(" b where  project_Id = '" + projectId + "'")
                  .append(" and set_name = '" + parent_node.getSetName() + "' and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) ")
                  .append("where project_Id = '" + projectId + "'").append(" and set_name = '" + parent_node.getSetName() + "' and a.type = ?")
                  .append(" and exists ( select 1 from " + parent_io_tb_name).append(" c where  project_Id = '" + projectId + "'")
                  .append(" and set_name = '" + parent_node.getSetName() + "' and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?)");

                pstmt = connection.prepareStatement(sb.toString());
                pstmt.setString(1, testCaseNode.getName());
                pstmt.setInt(2, 0);
                pstmt.setInt(3, 3);
                pstmt.setInt(4, 0);
                pstmt.setInt(5, 0);
                pstmt.setString(6, testCaseNode.getName());
                pstmt.setInt(7, 0);
                pstmt.setInt(8, 3);
                pstmt.setInt(9, 0);
                pstmt.execute();
                pstmt.close();
            }

            if (sb.length() > 0) {
                sb.delete(0, sb.length());
            }
            sb.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from " + tc_alltable_name);
            sb.append(" where runname = '" + testCaseNode.getRunName() + "'");
            sb.append(" and set_name='" + testCaseNode.getSetName() + "'");
            sb.append(" and case_state=0");
            sb.append(" and project_id='" + projectId + "'");

            rs = stc.executeQuery(sb.toString());
            String name = null;
            String clazz = null;
            String role = null;
            int type;
            TestComponent child = null;
            String data = null;
            String tablename = null;
            int wl_action;
            String wl_case;
            String setname;
            String runname;
            int size = 0;
            while (rs != null && rs.next()) {
                // 将每个测试用例加入到测试套的对象孩子节点中去。
                name = rs.getString(1);
                clazz = rs.getString(2);
                type = rs.getInt(3);
                role = rs.getString(4);
                data = rs.getString(5);
                tablename = rs.getString(6);
                wl_action = rs.getInt(7);
                wl_case = rs.getString(8);
                setname = rs.getString(9);
                runname = rs.getString(10);
                size++;
                if (type == 2) {
                    child = new com.lormeria.testcase.TestCaseNode(name);
                } else {
                    child = new TestCase(testCaseNode, name, clazz, role, data);

                    ((TestCase) child).setTableName(tablename);
                    ((TestCase) child).setRunName(runname);
                    if (type == 0) {
                        ((TestCase) child).setCaseTable("allcase_set");
                    } else if (type == 1) {
                        ((TestCase) child).setCaseTable("allset_set");
                    }

                }
                child.setType(type);
                child.setCaseClass(clazz);
                child.setRole(role);
                child.setData(data);
                child.setInitialData(data);
                child.setWlAction(wl_action);
                child.setWlCase(wl_case);
                child.setSetName(setname);
                testCaseNode.addChild(child);
            }
            testCaseNode.setCaseCount(size);
            testCaseNode.setLoaded(true);

            sb.delete(0, sb.length());
        } finally {
            try {
                if (stc != null) {
                    stc.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    private void appendItemName(TestComponent item, StringBuffer sb) {
        if (item == null) {
            return;
        }
        sb.append(item.getName() + ";");
    }

    public synchronized boolean isAssigned(Connection connection, TestCase testCaseNode, Integer projectId) throws Exception {
        loadRunSet(connection, testCaseNode, (Vector) null, projectId);
        return true;
    }
}
