/*
 * Serializable bean tying a Route to an Activity under a composite RtpriviousactivityId key. The
 * key and the two references are set independently, so nothing here keeps the key's routeId and
 * activityId in step with the route and activity objects.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class Rtpriviousactivity implements Serializable {

    private RtpriviousactivityId id;
    private Route route;
    private Activity activity;

    public Rtpriviousactivity() {
    }

    public Rtpriviousactivity(RtpriviousactivityId id, Route route, Activity activity) {
        this.id = id;
        this.route = route;
        this.activity = activity;
    }

    public RtpriviousactivityId getId() {
        return this.id;
    }

    public void setId(RtpriviousactivityId id) {
        this.id = id;
    }

    public Route getRoute() {
        return this.route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
