/*
 * Deletes rows that describe execution machines and the records attached to them: base info,
 * remote connections, hardware, IP and Layer 2 interfaces, installed OS, patches, software and
 * software sp entries, one PermissionChecker method per table. Each deleting method opens a
 * Hibernate session and takes its JDBC connection. It then builds one DELETE with the ids
 * concatenated into the text, executes it, commits and returns true; any exception rolls back and
 * yields false. Every deleting method except isPermitted treats a zero second argument as meaning
 * all rows under the parent key.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ixvavex.testcenter.service.PermissionChecker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * サーバー設定(実行機）管理のDao
 */
public class MachineDao implements PermissionChecker {
    
    /**
     * Output from this class is logged under the DictionaryDao logger category, so the debug level
     * set for that category decides whether the SQL lines below appear.
     */
    Logger logger = Logger.getLogger(DictionaryDao.class);
    private TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();

    /**
     * Each deleting method calls this once and owns the session until closeResources releases it
     * in its finally block.
     */
    private Session openSession() {
        return HibernateSessionFactory.getSession();
    }

    /**
     * Closes the connection before the session it came from. A SQLException while closing the
     * connection is printed and swallowed so the session still gets closed. Either argument may be
     * null.
     */
    private void closeResources(Connection conn, Session session) {
        if (null != conn) {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (null != session) {
            session.close();
        }
    }

    /**
     * 「サーバー設定（実行機）」を削除する
     */
    @Override
    public boolean isPermitted(int id) throws Exception {
        // Deletes the single base-info row whose pk_id equals id; there is no zero rule, so id 0
        // targets pk_id 0. True means the statement ran and committed, not that a row existed,
        // because the update count is never read.
        Session session =openSession();
        Connection conn =session.connection();
        PreparedStatement st = null;
        boolean is=false;
        String sql ="delete from tc_machine_baseinfo where pk_id="+id;
        // Any exception here, including one from commit, leads to rollback and a false result. If
        // rollback itself throws, that exception leaves the method after the finally block has
        // closed connection and session.
        try{
            // The statement has no placeholders: the whole text, ids included, goes to
            // prepareStatement and is run with execute.
            st = conn.prepareStatement(sql);
            st.execute();
            // Logged only after execution succeeded, so a failing statement shows up only in the
            // printed stack trace.
            logger.debug("sql:"+sql);
            st=null;
            // The delete is made durable only by this explicit commit, and is becomes true only
            // after it.
            conn.commit();
            is = true;
        }catch(Exception e){
            //a.失敗の場合
            conn.rollback();
            e.printStackTrace();
        }finally{
            this.closeResources(conn, session);
        }
        return is;
    }

    /**
     * 「リモート接続情報」を削除する（serialIdが0の場合は該当実行機の全件）
     */
    @Override
    public boolean canDelete(int id, int serialId) throws Exception {
        // Removes remote connections of machine id. For example, canDelete(5, 3) runs "where
        // fk_tm_id=5 and pk_id = 3", while canDelete(5, 0) runs "where fk_tm_id=5" and removes
        // every remote connection of machine 5.
        Session session =openSession();
        Connection conn =session.connection();
        PreparedStatement st = null;
        boolean is=false;
        String sql ="delete from tc_remote_conn where fk_tm_id="+id +" and pk_id = "+serialId;
        if(serialId == 0){
            sql ="delete from tc_remote_conn where fk_tm_id="+id ;
        }
        
        try{
            st = conn.prepareStatement(sql);
            st.execute();
            logger.debug("sql:"+sql);
            st=null;
            conn.commit();
            is = true;
        }catch(Exception e){
            //a.失敗の場合
            conn.rollback();
            e.printStackTrace();
        }finally{
            this.closeResources(conn, session);
        }
        return is;
    }

    /**
     * 「ハードウェア情報」を削除する（serialIdが0の場合は該当実行機の全件）
     */
    @Override
    public boolean canEdit(int id, int serialId) throws Exception {
        // Matches tc_hardware_info on fk_mach_id. A serialId of 0 drops the pk_id condition, so
        // all hardware rows of machine id are deleted.
        Session session =openSession();
        Connection conn =session.connection();
        PreparedStatement st = null;
        boolean is=false;
        String sql ="delete from tc_hardware_info where fk_mach_id="+id+" and pk_id="+serialId;
        if(serialId == 0){
            sql ="delete from tc_hardware_info where fk_mach_id="+id ;
        }
        try{
            st = conn.prepareStatement(sql);
            st.execute();
            logger.debug("sql:"+sql);
            st=null;
            conn.commit();
            is = true;
        }catch(Exception e){
            //a.失敗の場合
            conn.rollback();
            e.printStackTrace();
        }finally{
            this.closeResources(conn, session);
        }
        return is;
    }

    /**
     * 「IPインターフェース情報」を削除する（region_idが0の場合は該当ハードウェアの全件）
     */
    @Override
    public boolean canView(int unit_id, int region_id) throws Exception {
        // unit_id is the hardware key (fk_hard_id) and region_id the interface pk_id. For example,
        // canView(8, 0) deletes every IP interface of hardware 8.
        Session session =openSession();
        Connection conn =session.connection();
        PreparedStatement st = null;
        boolean is=false;
        String sql ="delete from tc_ip_interface where fk_hard_id="+unit_id+" and pk_id="+region_id;
        if(region_id == 0){
            sql ="delete from tc_ip_interface where fk_hard_id="+unit_id ;
        }
        try{
            st = conn.prepareStatement(sql);
            st.execute();
            logger.debug("sql:"+sql);
            st=null;
            conn.commit();
            is = true;
        }catch(Exception e){
            //a.失敗の場合
            conn.rollback();
            e.printStackTrace();
        }finally{
            this.closeResources(conn, session);
        }
        return is;
    }

    /**
     * 「Layer2 インターフェース情報」を削除する（port_idが0の場合は該当ハードウェアの全件）
     */
    @Override
    public boolean canExport(int unit_id, int port_id) throws Exception {
        // Same rule as canView, on tc_l2_interface: port_id 0 deletes all Layer 2 interfaces of
        // hardware unit_id.
        Session session =openSession();
        Connection conn =session.connection();
        PreparedStatement st = null;
        boolean is=false;
        String sql ="delete from tc_l2_interface where fk_hard_id="+unit_id+" and pk_id="+port_id;
        if(port_id == 0){
            sql ="delete from tc_l2_interface where fk_hard_id="+unit_id ;
        }
        try{
            st = conn.prepareStatement(sql);
            st.execute();
            logger.debug("sql:"+sql);
            st=null;
            conn.commit();
            is = true;
        }catch(Exception e){
            //a.失敗の場合
            conn.rollback();
            e.printStackTrace();
        }finally{
            this.closeResources(conn, session);
        }
        return is;
    }

    /**
     * 「インストール済みos情報」を削除する（region_idが0の場合は該当実行機の全件、unit_idが0の場合はpk_idのみで指定）
     */
    @Override
    public boolean canImport(int unit_id, int region_id) throws Exception {
        Session session =openSession();
        Connection conn =session.connection();
        PreparedStatement st = null;
        boolean is=false;
        // The branches are tested in order, so region_id 0 wins. canImport(4, 0) clears machine
        // 4's OS rows, and canImport(0, 9) deletes pk_id 9 whatever its machine. canImport(4, 9)
        // needs both ids to match, and canImport(0, 0) takes the first branch, targeting
        // fk_mach_id=0.
        String sql =" ";
        if(region_id == 0){
            sql ="delete from tc_os_info where fk_mach_id="+unit_id ;
        }else if(unit_id == 0){
            sql ="delete from tc_os_info where pk_id="+region_id ;
        }else{
            sql ="delete from tc_os_info where fk_mach_id="+unit_id+" and pk_id="+region_id;
        }
        
        try{
            st = conn.prepareStatement(sql);
            st.execute();
            logger.debug("sql:"+sql);
            st=null;
            conn.commit();
            is = true;
        }catch(Exception e){
            //a.失敗の場合
            conn.rollback();
            e.printStackTrace();
        }finally{
            this.closeResources(conn, session);
        }
        return is;
    }

    /**
     * 「パッチ情報」を削除する（circle_serial_idが0の場合は該当osの全件）
     */
    @Override
    public boolean canCreate(int circle_id, int circle_serial_id) throws Exception {
        // circle_id is the OS key (fk_os_id) and circle_serial_id the patch pk_id; 0 for the
        // latter deletes every patch of that OS.
        Session session =openSession();
        Connection conn =session.connection();
        PreparedStatement st = null;
        boolean is=false;
        String sql ="delete from tc_patch_info where fk_os_id="+circle_id+" and pk_id="+circle_serial_id;
        if(circle_serial_id == 0){
            sql ="delete from tc_patch_info where fk_os_id="+circle_id ;
        }
        try{
            st = conn.prepareStatement(sql);
            st.execute();
            logger.debug("sql:"+sql);
            st=null;
            conn.commit();
            is = true;
        }catch(Exception e){
            //a.失敗の場合
            conn.rollback();
            e.printStackTrace();
        }finally{
            this.closeResources(conn, session);
        }
        return is;
    }

    /**
     * 「インストール済みソフトウェア情報」を削除する（unit_idが0の場合は該当実行機の全件、region_idが0の場合はpk_idのみで指定）
     */
    @Override
    public boolean canApprove(int region_id, int unit_id) throws Exception {
        Session session =openSession();
        Connection conn =session.connection();
        PreparedStatement st = null;
        boolean is=false;
        // The first argument, region_id, is the machine key and the second, unit_id, the software
        // pk_id, which is the reverse of canImport. unit_id 0 is tested first. So canApprove(6, 0)
        // clears machine 6's software, canApprove(0, 12) deletes pk_id 12 alone, and canApprove(0,
        // 0) targets fk_machine_id=0.
        String sql ="";
        if(unit_id == 0){
            sql ="delete from tc_software_info where fk_machine_id="+region_id ;
        }else if(region_id == 0){
            sql ="delete from tc_software_info where pk_id="+unit_id ;
        }else{
            sql ="delete from tc_software_info where fk_machine_id="+region_id +" and pk_id="+unit_id;
        }
        try{
            st = conn.prepareStatement(sql);
            st.execute();
            logger.debug("sql:"+sql);
            st=null;
            conn.commit();
            is = true;
        }catch(Exception e){
            //a.失敗の場合
            conn.rollback();
            e.printStackTrace();
        }finally{
            this.closeResources(conn, session);
        }
        return is;
    }

    /**
     * tc_software_sp のレコードを削除する（scene_idが0の場合は該当ソフトウェアの全件）
     */
    @Override
    public boolean canRun(int soft_id, int scene_id) throws Exception {
        // Deletes tc_software_sp rows under software soft_id; scene_id 0 removes all of them, any
        // other value only the row with that pk_id.
        Session session =openSession();
        Connection conn =session.connection();
        PreparedStatement st = null;
        boolean is=false;
        String sql ="delete from tc_software_sp where fk_soft_id="+soft_id+" and pk_id="+scene_id;
        if(scene_id == 0){
            sql ="delete from tc_software_sp where fk_soft_id="+soft_id ;
        }
        try{
            st = conn.prepareStatement(sql);
            st.execute();
            logger.debug("sql:"+sql);
            st=null;
            conn.commit();
            is = true;
        }catch(Exception e){
            //a.失敗の場合
            conn.rollback();
            e.printStackTrace();
        }finally{
            this.closeResources(conn, session);
        }
        return is;
    }

}
