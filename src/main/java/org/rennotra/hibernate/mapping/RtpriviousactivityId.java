/*
 * Composite key of a routeId and an activityId, serializable and compared by value on both fields,
 * so equal pairs behave as one key in hash-based collections.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class RtpriviousactivityId implements Serializable {

    private Integer routeId;
    private Integer activityId;

    public RtpriviousactivityId() {
    }

    public RtpriviousactivityId(Integer routeId, Integer activityId) {
        this.routeId = routeId;
        this.activityId = activityId;
    }

    public Integer getRouteid() {
        return this.routeId;
    }

    public void setRouteid(Integer routeId) {
        this.routeId = routeId;
    }

    public Integer getActivityid() {
        return this.activityId;
    }

    public void setActivityid(Integer activityId) {
        this.activityId = activityId;
    }

    @Override
    public boolean equals(Object other) {
        if ((this == other)) {
            return true;
        }
        if ((other == null)) {
            return false;
        }
        if (!(other instanceof RtpriviousactivityId)) {
            return false;
        }
        RtpriviousactivityId castOther = (RtpriviousactivityId) other;

        // A field matches when both sides are null or both hold equal values. Comparing with ==
        // alone would miss distinct Integer objects that hold the same number.
        return ((this.getRouteid() == castOther.getRouteid())
                || (this.getRouteid() != null && castOther.getRouteid() != null && this.getRouteid().equals(castOther.getRouteid())))
                && ((this.getActivityid() == castOther.getActivityid()) || (this.getActivityid() != null && castOther.getActivityid() != null && this
                        .getActivityid().equals(castOther.getActivityid())));
    }

    @Override
    public int hashCode() {
        // Field order counts: routeId 2 and activityId 7 give 37*(37*17+2)+7 = 23354, while the
        // swapped pair gives 23534, so the key is an ordered pair.
        int result = 17;

        result = 37 * result + (getRouteid() == null ? 0 : this.getRouteid().hashCode());
        result = 37 * result + (getActivityid() == null ? 0 : this.getActivityid().hashCode());
        return result;
    }

}
