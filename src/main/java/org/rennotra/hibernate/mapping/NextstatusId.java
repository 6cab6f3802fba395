/*
 * Holds a pair of Integer values, activityId and nextStatusId, as a serializable value object
 * whose equality and hash code depend on both fields. Instances that carry the same two values
 * compare equal and hash alike, so they can stand as keys in hash-based sets and maps.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class NextstatusId implements Serializable {

    private Integer activityId;
    private Integer nextStatusId;

    public NextstatusId() {
    }

    public NextstatusId(Integer activityId, Integer nextStatusId) {
        this.activityId = activityId;
        this.nextStatusId = nextStatusId;
    }

    public Integer getActivityid() {
        return this.activityId;
    }

    public void setActivityid(Integer activityId) {
        this.activityId = activityId;
    }

    public Integer getNextstatusid() {
        return this.nextStatusId;
    }

    public void setNextstatusid(Integer nextStatusId) {
        this.nextStatusId = nextStatusId;
    }

    @Override
    public boolean equals(Object other) {
        if ((this == other)) {
            return true;
        }
        if ((other == null)) {
            return false;
        }
        if (!(other instanceof NextstatusId)) {
            return false;
        }
        NextstatusId castOther = (NextstatusId) other;

        // Each field matches when both are null, or when both are non-null and equal by value. The
        // == test alone only catches the same Integer reference or two nulls.
        return ((this.getActivityid() == castOther.getActivityid()) || (this.getActivityid() != null && castOther.getActivityid() != null && this.getActivityid()
                .equals(castOther.getActivityid())))
                && ((this.getNextstatusid() == castOther.getNextstatusid()) || (this.getNextstatusid() != null && castOther.getNextstatusid() != null && this.getNextstatusid()
                        .equals(castOther.getNextstatusid())));
    }

    @Override
    public int hashCode() {
        // Example: activityId 3 and nextStatusId 5 give 37*17+3 = 632, then 37*632+5 = 23389. A
        // null field adds 0.
        int result = 17;

        result = 37 * result + (getActivityid() == null ? 0 : this.getActivityid().hashCode());
        result = 37 * result + (getNextstatusid() == null ? 0 : this.getNextstatusid().hashCode());
        return result;
    }

}
