/*
 * Holds one link between a figure and a line: the side of the figure the line is attached to
 * (region), which end of that line is attached (end), and the line figure itself.
 */
package com.norvovik;

import java.io.Serializable;

public class Attachment implements Serializable {
    private static final long serialVersionUID = 5867769601207438346L;
    protected int region;
    protected int end;
    protected Figure figure;

    public Attachment(int region, int end, Figure figure) {
        this.region = region;
        this.end = end;
        this.figure = figure;
    }

    public int getRegion() {
        return region;
    }

    /**
     * equals and hashCode both use all three fields, so changing any of them through a setter
     * while the object sits in a hash-based collection would leave it unfindable there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + region;
        result = prime * result + end;
        // A null figure hashes as 0 and, in equals, matches only another null figure.
        result = prime * result + (figure == null ? 0 : figure.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Attachment other = (Attachment) obj;
        if (region != other.region) {
            return false;
        }
        if (end != other.end) {
            return false;
        }
        if (figure == null) {
            if (other.figure != null) {
                return false;
            }
        } else if (!figure.equals(other.figure)) {
            return false;
        }
        return true;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public Figure getFigure() {
        return figure;
    }

    public void setFigure(Figure figure) {
        this.figure = figure;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int direction) {
        this.end = direction;
    }
}
