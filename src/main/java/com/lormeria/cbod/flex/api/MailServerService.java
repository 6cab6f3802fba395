/*
 * Declares lookup and testing of mail servers, each of which may throw SQLException. The two
 * getters take no arguments.
 */
package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.MailServer;

import java.sql.SQLException;

public interface MailServerService {
    boolean testMailServer(MailServer mailServer) throws SQLException;
    
    MailServer getMailServer() throws SQLException;
    
    MailServer getDefaultMailServer() throws SQLException;
}
