/*
 * Implements Figure with empty methods and fixed answers: connection and containment checks return
 * false, pick, getLinks and getName return null, id, priority and hitHandle return 0, and
 * isSelected returns true. Every setter discards its argument. Subclasses extend it and override
 * only the behaviour they need.
 */
package com.norvovik.shape;

import com.norvovik.Figure;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * 一个什么都不做的图形
 */
public abstract class NoOpShape  implements Figure {

    private static final long serialVersionUID = 1L;

    public NoOpShape() {
    }
    
    
    @Override
    public boolean  connectTo(Figure f){
        return false;
    }
    
    
    @Override
    public boolean  connectAt(Figure f,int n){
        return false;
    }


    @Override
    public void draw(Graphics2D g2d,boolean isDial) {
    }

    @Override
    public Figure  pick(MouseEvent e) {
        return null;
    }

    @Override
    public boolean contains2(Point p) {
        return false;
    }

    @Override
    public boolean isInside(Rectangle rect) {

        return false;
    }

    @Override
    public Object getLinks() {
        return null;
    }

    @Override
    public boolean isSelected() {
        // This reports selected regardless of setSelected, which keeps nothing.
        return true;
    }


    @Override
    public void resize(Point p, int id) {
    }

    @Override
    public void move(Point aPoint, Point bPoint) {

    }

    @Override
    public void setId(long id) {}


    @Override
    public void setPriority(int level) {}

    @Override
    public long getId() {

        // Because setId discards its value, every instance reports the same id of 0.
        return 0;
    }

    @Override
    public int getPriority() {

        return 0;
    }

    @Override
    public String getName() {

        // Callers that show names get null here and must cope with it.
        return null;
    }

    @Override
    public int hitHandle(Point p) {

        // AbstractLineShape.resize treats handle id 0 as a midpoint drag, but resize here ignores
        // any id.
        return 0;
    }

    @Override
    public void nudge(KeyEvent e, int nudgeAmount) {}

	@Override
	public boolean disconnect(Figure f) {
		return false;
	}


	@Override
	public boolean canDetach(int n) {
		return false;
	}




	@Override
	public void setSelected(boolean selected) {
		
	}

	@Override
	public void setName(String name) {
		
	}

}
