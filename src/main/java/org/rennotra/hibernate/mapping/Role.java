/*
 * Serializable bean pairing a role key and a name with a raw Set of associated users.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Role implements Serializable {

    private Integer roleId;
    private String name;
    /**
     * Starts as an empty HashSet, so getUsers returns non-null after the no-arg or one-arg
     * constructor. The three-argument constructor and setUsers keep the caller's set reference as
     * given, which may be null, and element types are not checked.
     */
    private Set users = new HashSet(0);

    public Role() {
    }

    public Role(Integer roleId) {
        this.roleId = roleId;
    }

    public Role(Integer roleId, String name, Set users) {
        this.roleId = roleId;
        this.name = name;
        this.users = users;
    }

    public Integer getRoleid() {
        return this.roleId;
    }

    public void setRoleid(Integer roleId) {
        this.roleId = roleId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set getUsers() {
        return this.users;
    }

    public void setUsers(Set users) {
        this.users = users;
    }

}
