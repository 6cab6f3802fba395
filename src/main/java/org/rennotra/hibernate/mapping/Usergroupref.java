/*
 * Serializable bean joining a User to a Group under a UsergrouprefId key. The key and both
 * references are set separately, so nothing here checks that the key's userId and groupId match
 * the user and group objects.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class Usergroupref implements Serializable {

    private UsergrouprefId id;
    private User user;
    private Group group;

    public Usergroupref() {
    }

    public Usergroupref(UsergrouprefId id, User user, Group group) {
        this.id = id;
        this.user = user;
        this.group = group;
    }

    public UsergrouprefId getId() {
        return this.id;
    }

    public void setId(UsergrouprefId id) {
        this.id = id;
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Group getGroup() {
        return this.group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

}
