/*
 * Composite key of a userId and a groupId, serializable and compared by value, so equal pairs are
 * treated as the same key in hash-based sets and maps.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class UsergrouprefId implements Serializable {

    private Integer userId;
    private Integer groupId;

    public UsergrouprefId() {
    }

    public UsergrouprefId(Integer userId, Integer groupId) {
        this.userId = userId;
        this.groupId = groupId;
    }

    public Integer getUserid() {
        return this.userId;
    }

    public void setUserid(Integer userId) {
        this.userId = userId;
    }

    public Integer getGroupid() {
        return this.groupId;
    }

    public void setGroupid(Integer groupId) {
        this.groupId = groupId;
    }

    @Override
    public boolean equals(Object other) {
        if ((this == other)) {
            return true;
        }
        if ((other == null)) {
            return false;
        }
        if (!(other instanceof UsergrouprefId)) {
            return false;
        }
        UsergrouprefId castOther = (UsergrouprefId) other;

        // Two nulls match, a null against a value does not, and two non-null values match through
        // Integer.equals.
        return ((this.getUserid() == castOther.getUserid()) || (this.getUserid() != null && castOther.getUserid() != null && this.getUserid().equals(
                castOther.getUserid())))
                && ((this.getGroupid() == castOther.getGroupid()) || (this.getGroupid() != null && castOther.getGroupid() != null && this.getGroupid()
                        .equals(castOther.getGroupid())));
    }

    @Override
    public int hashCode() {
        // Example: userId 1 and groupId 4 give 37*17+1 = 630, then 37*630+4 = 23314. With both
        // fields null the result is 23273.
        int result = 17;

        result = 37 * result + (getUserid() == null ? 0 : this.getUserid().hashCode());
        result = 37 * result + (getGroupid() == null ? 0 : this.getGroupid().hashCode());
        return result;
    }

}
