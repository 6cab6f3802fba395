/*
 * Declares a service contract over test plans, test sets, runs and cases. Lookups mostly answer
 * with booleans or raw Vectors, and countRuns returns an int. The save, bind, update and remove
 * members return nothing and are declared to throw Exception. Members that take a Connection
 * receive it from the caller, while the rest carry only string keys, a UserNode or a Vector.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.util.Vector;

import com.ralrivo.tc.model.UserNode;

/**
 * Extends SessionAware, so every implementation must also accept a Hibernate session through
 * setSession and answer describe(int).
 */
public interface TestManageService extends SessionAware{

    Vector loadPlans(String s);

    Vector loadSets(String s);

    boolean existsPlan(String str1,String str2,String str3);

    boolean addPlan(String str1,String str2,String str3,String str4);

    boolean addSet(String str1,String str2,String str3,String str4);

    /**
     * Declared to throw Exception, so each caller must catch or rethrow any failure from storing
     * the record.
     */
    void saveRecord(String str1, String str2,String str3,String str4,String str5,String str6) throws Exception;

    boolean existsRunFor(String s1,String s2);

    boolean existsMatch(String s1,String s2,String s3,String s4,String s5);
    boolean existsSet(String s1,String s2,String s3);
    void updateRun(String s1,String s2,String s3,String s4)throws Exception;

    Vector loadSetRuns(UserNode un,String s)throws Exception;

    String findSetId(String s1,String s2)throws Exception;

    Vector loadSetCases(UserNode un,String s)throws Exception;

    void saveSetCases(UserNode un,Vector v,String s)throws Exception;

    void bindSetCases(UserNode un,Vector v,String s)throws Exception;
    boolean existsCase(String s1,String s2,String s3);
    boolean existsRun(String s1,String s2);
    /**
     * The type argument is a boxed Integer, so a caller may pass null, and the implementation
     * decides how to treat it.
     */
    Vector loadRunsByType(Connection conn, Integer type);

    Vector loadCaseIds(Connection conn,String s1, String s2);

    Vector loadGroups(Connection conn, String s);

    boolean existsCaseIn(String s1, String s2, Connection conn, String s3);

    boolean existsLinked(String s1, String s2, String s3, Connection conn, String s4);

    boolean existsStep(String s1, String s2, String s3, Connection conn, String s4);

    /**
     * Takes six strings plus the caller's Connection, and any failure reaches the caller as an
     * Exception.
     */
    void saveRun(String s1,String s2,String s3,String s4,String s5,Connection conn, String s6)throws Exception;

    boolean countCases(String s1, Connection conn, String s2);

    boolean matchCase(String s1, String s2, String s3, String s4, Connection conn, String s5);

    boolean countSteps(String s1, String s2, Connection conn, String s3);

    void removeCase(String s1,String s2,String s3,Connection conn,String s4)throws Exception;

    Vector loadSetCaseIds(UserNode un,Connection conn,String s1)throws Exception;

    String findCaseName(String s1, Connection conn, String s2)throws Exception;

    Vector loadSetRunsWith(UserNode un,Connection conn, String s1)throws Exception;

    void bindSetCasesWith(UserNode un,Vector v,Connection conn, String s1)throws Exception;
    void saveSetCasesWith(UserNode un,Vector v,Connection conn, String s1)throws Exception;

    boolean existsBinding(String s1, String s2, String s3, Connection conn, String s4);

    boolean existsRunCase(String s1, String s2, Connection conn, String s3);

    int countRuns(String s1, Connection conn, String s2);

    /**
     * Takes an Integer named projectId, while the other members here pass project keys as strings.
     */
    void setRoleLimit(Integer projectId);
}
