/*
 * Serializable bean for a status within a Workflow: a key, a second integer id, a name and a raw
 * Set of next statuses. Each property is read and written only through its own accessor pair, with
 * no validation.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Status implements Serializable {

    private Integer statusId;
    private Integer id;
    private Workflow workflow;
    private String name;
    /**
     * Empty by default, so getNextstatuses returns non-null after the no-arg or one-arg
     * constructor. The five-argument constructor and setNextstatuses keep the caller's set
     * reference, including null.
     */
    private Set nextStatuses = new HashSet(0);

    public Status() {
    }

    public Status(Integer statusId) {
        this.statusId = statusId;
    }

    public Status(Integer statusId, Integer id, Workflow workflow, String name, Set nextStatuses) {
        this.statusId = statusId;
        this.id = id;
        this.workflow = workflow;
        this.name = name;
        this.nextStatuses = nextStatuses;
    }

    public Integer getStatusid() {
        return this.statusId;
    }

    public void setStatusid(Integer statusId) {
        this.statusId = statusId;
    }

    public Workflow getWorkflow() {
        return this.workflow;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set getNextstatuses() {
        return this.nextStatuses;
    }

    public void setNextstatuses(Set nextStatuses) {
        this.nextStatuses = nextStatuses;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

}
