/*
 * Carries an Integer key and a Byte flag as a serializable bean with no behaviour beyond get and
 * set. The one-argument constructor leaves the flag null.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class Persistensed implements Serializable {

    private Integer persistenseId;
    private Byte ifPersistensed;

    public Persistensed() {
    }

    public Persistensed(Integer persistenseId) {
        this.persistenseId = persistenseId;
    }

    public Persistensed(Integer persistenseId, Byte ifPersistensed) {
        this.persistenseId = persistenseId;
        this.ifPersistensed = ifPersistensed;
    }

    /**
     * Accessor names are spelled differently from the field names, so anything that reaches these
     * properties by accessor name must use this spelling.
     */
    public Integer getPsersistenseid() {
        return this.persistenseId;
    }

    public void setPsersistenseid(Integer persistenseId) {
        this.persistenseId = persistenseId;
    }

    public Byte getIfpsersistensed() {
        return this.ifPersistensed;
    }

    public void setIfpsersistensed(Byte ifPersistensed) {
        this.ifPersistensed = ifPersistensed;
    }

}
