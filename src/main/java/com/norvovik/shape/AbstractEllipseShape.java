/*
 * Implements an ellipse figure for a diagram editor: it fills and outlines itself, shows four 8x8
 * handles at the midpoints of its bounding box, hit-tests points against the ellipse and those
 * handles, and reshapes through resize, move and nudge. Line figures are attached through
 * connectTo, which stores an Attachment recording the quadrant, the line end and the line.
 * updateLinks, run at the start of every draw, replays each attachment through placeConnector, so
 * attached line ends follow the ellipse after it moves or resizes. findQuadrant and placeConnector
 * share one numbering: 1 top, 2 bottom, 3 left, 4 right, each tied to the handle on that side.
 */
package com.norvovik.shape;

import com.norvovik.Attachment;
import com.norvovik.Figure;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import ixvavex.tcder.util.IdGenerator;

public abstract class AbstractEllipseShape implements Figure{

    private static final long serialVersionUID = 1L;
    
    protected int layer = -10;
    /**
     * Takes nextId() narrowed through intValue(), so the stored id stays in int range until setId
     * replaces it.
     */
    protected long stamp = IdGenerator.nextId().intValue();
	protected String typeName = "AbstractEllipseShape";
	protected boolean selected = false;
	protected Ellipse2D.Double  ellipse = null;	
	/**
	 * Entries are built in connectTo as Attachment(quadrant, end, line) and read back through
	 * getRegion, getEnd and getFigure.
	 */
	protected List links = null;
	
	private int screenResolution;

    /**
     * A new shape starts selected, as a 50x50 circle at the origin, with its resolution taken from
     * CommonUtils.
     */
    public AbstractEllipseShape() {
        selected = true;        
        ellipse = new Ellipse2D.Double(0,0,50,50);        
        links = new ArrayList();
        screenResolution = ixvavex.tcder.util.CommonUtils.screenResolution;   
    }
    
    /**
     * Copies geometry into a fresh Ellipse2D, plus the name and priority; the copy starts with no
     * attachments and gets its own id from the field initializer.
     */
    public AbstractEllipseShape(AbstractEllipseShape copy){
        this.ellipse = new Ellipse2D.Double(copy.ellipse.x, copy.ellipse.y, copy.ellipse.width, copy.ellipse.height);
        selected = true;   
        this.typeName = copy.typeName;
        this.layer = copy.getPriority();
        links = new ArrayList();
    }
        
	/**
	 * Repositions attached line ends before painting, so lines never lag the ellipse; then fills
	 * with HIGHLIGHT or MINT by selection, outlines in black, and when showHandle is true outlines
	 * and fills the four handles.
	 */
	@Override
	public void draw(Graphics2D g,boolean showHandle) {
        // trazenje stiklovanog spoja i popunjavanje linkova		 
        updateLinks();
        
        if(selected) {
            g.setColor(Palette.HIGHLIGHT);
            g.fill(this.ellipse);
        } else {
        	g.setColor(Palette.MINT );
			g.fill(this.ellipse);
        }         

    	g.setColor(Palette.BLACK);    	
        g.setStroke(OUTLINE_STROKE);
        g.draw(this.ellipse);      
        
        g.setColor(Palette.HANDLE_COLOR);   
        if(showHandle!=false){
            Rectangle topHandle = getTopHandle();
            Rectangle bottomHandle = getBottomHandle();
            Rectangle leftHandle = getLeftHandle();
            Rectangle rightHandle = getRightHandle();      

            g.draw(topHandle);
            g.draw(bottomHandle);
            g.draw(leftHandle);
            g.draw(rightHandle);
            
            g.fill(getTopHandle());
            g.fill(getBottomHandle());
            g.fill(leftHandle);
            g.fill(rightHandle);
            
            g.setColor(Palette.BLACK);
        }
	}
	
	/** trazi spojeve dijagrama i kaci na njih odgovarajuce krugice */
	protected void updateLinks() {
	        // ako ima spojeva
	        Iterator linkIterator = links.iterator();
	        // Every attachment's figure is cast to AbstractLineShape; placeConnector moves the
	        // recorded end onto the center of the recorded quadrant's handle.
	        while (linkIterator.hasNext()) {
	            Attachment link = (Attachment)linkIterator.next();
	            AbstractLineShape lineFigure = (AbstractLineShape)link.getFigure();
	                        
                    placeConnector(link.getEnd(), lineFigure, link.getRegion());

	        }
	}
	
    /**
     * Handle codes match hitHandle: 0 body, 2 top, 3 bottom, 4 left, 5 right; other codes change
     * nothing.
     */
    public void resize(Point dragPoint, int whichHandle) {		
	  int x = dragPoint.x;
	  int y = dragPoint.y;
	  // Clamps the drag point to at least half the width and height, e.g. width 50 and x=10 gives
	  // x=25.
	  x = (int)Math.max(this.ellipse.width / 2, x);
	  y = (int)Math.max(this.ellipse.height / 2, y);              
	
	  switch (whichHandle) {
	      // Moves the whole shape so its center lands on the clamped point.
	      case 0: // pomicanje cijelog oblika
	              ellipse.x = (double)x - ellipse.getWidth() / 2.0;
	              ellipse.y = (double)y - ellipse.getHeight() / 2.0;
	              break;
	      case 2: // gornja rucka
	              // Ignores drags that would leave less than 20 px above the bottom edge; both
	              // branches give height = old bottom - y, e.g. y=100, height 50, drag to 80 gives
	              // y=80, height 70.
	              if (y > (ellipse.y + ellipse.height) - 20)
	                      return;
	              if (y < ellipse.y) {
	                      ellipse.height = (ellipse.y - y) + ellipse.height;
	              } else {
	                      ellipse.height = (ellipse.height - y) + (ellipse.y);
	              }
	              ellipse.y = y;
	              break;
	      case 4: // lijeva rucka
	              // Ignores drags within 20 px of the right edge; both branches give width = old
	              // right - x while the right edge stays put.
	              if (x > (ellipse.x + ellipse.width) - 20)
	                      return;
	              if (x > ellipse.x) {
	                      ellipse.width = ellipse.width - (x - ellipse.x);
	                      ellipse.x = x;
	              } else {
	                      ellipse.width = ellipse.width + (ellipse.x - x);
	                      ellipse.x = x;
	              }
	              break;
	      case 3: // donja rucka
	              // The bottom edge must stay more than 20 px below the top; height becomes y -
	              // top.
	              if (y <= ellipse.y + 20)
	                      return;
	              ellipse.height = y - ellipse.y;
	              break;
	      case 5: // desna rucka
	              // The right edge must stay at least 20 px right of the left edge; width becomes
	              // x - left.
	              if (x < ellipse.x + 20)
	                      return;
	              ellipse.width = x - ellipse.x;
	              break;
	      default:
              break;
	  }
	  
	}
    
	/**
	 * Shifts by the delta between this and the previous drag point, so the caller must pass the
	 * point from the last event.
	 */
	public void move(Point pt, Point lastPoint) {
		// shift by the drag delta
		ellipse.x += pt.x - lastPoint.x;
		ellipse.y += pt.y - lastPoint.y;
	} 
        
        /**
         * Arrow keys shift the ellipse 5 px in that direction; any other key leaves it unchanged.
         */
        public void nudge(KeyEvent key, int nudgeAmount){
            if(KeyEvent.VK_UP == key.getKeyCode()){
                  ellipse.y -= 5;
            }else if(KeyEvent.VK_DOWN == key.getKeyCode()){
                ellipse.y += 5;
            }else if(KeyEvent.VK_LEFT == key.getKeyCode()){
                ellipse.x -= 5;
            }else if(KeyEvent.VK_RIGHT == key.getKeyCode()){
                ellipse.x += 5;
            }
        }
	
	/**
	 * True only when the top-left corner of each handle lies in r; for ellipse (10,10,50,50) the
	 * corners are (31,6), (31,56), (6,31) and (56,31), so r must span 6..56 on both axes.
	 */
	public boolean isInside(Rectangle r) {
		Rectangle tr = getTopHandle();
		Rectangle br = getBottomHandle();
        Rectangle lr = getLeftHandle();
		Rectangle rr = getRightHandle();

		if(!r.contains(new Point2D.Double(tr.x, tr.y)) )
		    return false;
		else if(!r.contains(new Point2D.Double(br.x, br.y)) )
		    return false;
		else if(!r.contains(new Point2D.Double(lr.x, lr.y)) )
		    return false;
		else if(!r.contains(new Point2D.Double(rr.x, rr.y)) )
		    return false;
	    
		return true;
	}

	
	/**
	 * Checks right, bottom, top, then left, returning the codes resize expects; on a tiny ellipse
	 * with overlapping handles the earlier check wins, and 0 makes resize move the whole shape.
	 */
	public int hitHandle(Point point) {
		Rectangle handle = getLeftHandle();
		
		if(getRightHandle().contains(point))
		    return 5;	
		else if(getBottomHandle().contains(point))
		    return 3;	
		else if(getTopHandle().contains(point))
		    return 2;	
		else if(handle.contains(point))
		    return 4;
		else
		    return 0;
	}

        /**
         * Counts the handles as well as the interior, since they stick 4 px outside the ellipse;
         * connectTo uses this to test line endpoints.
         */
        @Override
	public boolean contains2(Point point) {		
		Rectangle tr = getTopHandle();
		Rectangle br = getBottomHandle();
        Rectangle lr = getLeftHandle();
		Rectangle rr = getRightHandle();

		if(ellipse.contains(point))
		    return true;		
		else if(tr.contains(point))
		    return true;		
		else if(br.contains(point))
		    return true;		
		else if(lr.contains(point))
		    return true;		
		else if(rr.contains(point))
		    return true;
		else
		    return false;
	  }
     
	/**
	 * Returns null when any attached line claims the event, so a line end lying over the ellipse
	 * is picked instead of the ellipse; otherwise returns this for a hit on the interior or a
	 * handle.
	 */
	@Override
	public Figure pick(MouseEvent event) {
			
            Point2D point = new Point2D.Double(event.getX(), event.getY());

            // da li se nalazi na liniji		
            Iterator linkIterator = links.iterator();
            // ako ima
            while (linkIterator.hasNext()) {
                Figure f = ((Attachment) linkIterator.next()).getFigure();
            if(f.pick(event)!=null){
                    return null;
            }
            }
		 
		Rectangle tr = getTopHandle();
        Rectangle br = getBottomHandle();
        Rectangle lr = getLeftHandle();
        Rectangle rr = getRightHandle();
		
		// da li je točka u okviru selektiranog oblika 
		if(this.ellipse.contains(point))
			return this;

		if(tr.contains(point))
            return this;
		
		if(br.contains(point))
		    return this;

		if(lr.contains(point))
		    return this;
		
		if(rr.contains(point))
		    return this;		
	  
        return null;
	}
	
        /**
         * Only line figures are accepted, since the argument is cast to AbstractLineShape; returns
         * false when that line is already attached here.
         */
        @Override
	public boolean connectTo(Figure to) {
	    AbstractLineShape lineFigure = (AbstractLineShape)to;

		// ako je vec vezan na njega nemrem ga ponovo vezat na njega
		if(this.links != null   && links.size() > 0) {
			Iterator iterator = links.iterator();
			while(iterator.hasNext()) {
				Attachment spoj = (Attachment)iterator.next();
				if(spoj != null && spoj.getFigure().equals(to)) 
					return false;			}
		}	
		
		// ispitivanje slobodnih mjesta na line figure			
		boolean leftFree = true;
		boolean rightFree = true;
				
		// The line's link array marks an occupied end with a Figure: slot 0 is the start, any
		// later slot the end.
		Object[] links = (Object[])lineFigure.getLinks();
		for(int i = 0; i<links.length; i++) {
			Object link = links[i];
			if(link != null && link instanceof Figure) {
				if(i == 0 ) {
					leftFree = false;
				} else {
					rightFree = false;
				}
			}						
		}			
		
		// Endpoints are truncated to int; the start is tried before the end, and if neither end is
		// inside and free nothing is attached, yet true is still returned.
		int x1 = (int)lineFigure.line.x1;
		int y1 = (int)lineFigure.line.y1;
		
		int x2 = (int)lineFigure.line.x2;
		int y2 = (int)lineFigure.line.y2;
		
		// za lijevi kraj
		if(contains2(new Point(x1, y1)) && leftFree) {
			// Snaps the end to the handle center, lets the line record this shape, and stores the
			// attachment so updateLinks can repeat the snap after later edits.
			int quadrant = findQuadrant(x1, y1);						
			placeConnector(0, lineFigure, quadrant);
			lineFigure.connectAt(this, 0 );
                        this.links.add(new Attachment(quadrant, 0, lineFigure));
		} else if(contains2(new Point(x2, y2)) && rightFree) {
			int quadrant = findQuadrant(x2, y2);						
			placeConnector(1, lineFigure, quadrant);
			lineFigure.connectAt(this, 1);
                        this.links.add(new Attachment(quadrant, 1, lineFigure));
		}
		
		return true;
	}	
	
	/**
	 * A handle's corner plus 4 is its center, which sits on the edge midpoint up to int
	 * truncation; quadrant -1 or any other unknown value returns without touching the line, as
	 * does an end other than 0 or 1.
	 */
	protected void placeConnector(int whichEnd, AbstractLineShape lineFigure, int quadrant) {
		// odabir četvrtine	
		double x = 0, y = 0;
		
		Rectangle tr = getTopHandle();
		Rectangle br = getBottomHandle();
        Rectangle lr = getLeftHandle();
		Rectangle rr = getRightHandle();
		
		switch(quadrant) {
			case 1:
				x = tr.x + 4;
				y = tr.y + 4;
				break;
			case 2:
				x = br.x + 4;
				y = br.y + 4;
				break;
			case 3:
			    x = lr.x + 4;
			    y = lr.y + 4;
			    break; 
			case 4:
			    x = rr.x + 4;
			    y = rr.y + 4;
			    break;				
			default:
				return;			
		}
		
		switch(whichEnd) {
			case 0: // pocetak linije
				lineFigure.line.x1 = x;
				lineFigure.line.y1 = y;
				break;
			case 1: // kraj linije
				lineFigure.line.x2 = x;
				lineFigure.line.y2 = y;
				break;
		}
		
	}
	
	/** pronalazi četvrtinu u koju spada zadana točka */
	protected int findQuadrant(int x1, int y1) {
		// Splits the bounding box into four triangles from the center to the corners, tested top,
		// bottom, left, right, each also accepting its side's handle; for box (0,0,100,50), (50,5)
		// gives 1 and (5,25) gives 3, and a point outside every triangle and handle gives -1.
		Rectangle tr = getTopHandle();
		Rectangle br = getBottomHandle();
        Rectangle lr = getLeftHandle();
		Rectangle rr = getRightHandle();
		
		// Box coordinates are truncated to int before the triangles are built.
		int koordX = (int)ellipse.x;
		int koordY = (int)ellipse.y;
		
		// sirina i visina elipse
		int width = (int)ellipse.width;
		int height = (int)ellipse.height;
		
		Point tl = new Point(koordX, koordY);
		Point bl = new Point(koordX, koordY+height);
		Point br1 = new Point(koordX + width, koordY+height);
		Point tr1 = new Point(koordX + width, koordY);	
		
		// centar elipse
		Point c = new Point((tl.x + br1.x)/2, (tl.y + br1.y)/2);
		
		java.awt.Polygon poly = null;
		Point p = new Point(x1, y1);
		
		// ispitivanje gornje cetvrtine
		poly = new java.awt.Polygon();
		poly.addPoint(tr1.x, tr1.y);
		poly.addPoint(tl.x, tl.y);
		poly.addPoint(c.x, c.y);	
		
		if(poly.contains(p) || tr.contains(p))
			return 1;
		
		// donja cetvrtina
		poly = new java.awt.Polygon();
		poly.addPoint(bl.x, bl.y);
		poly.addPoint(br1.x, br1.y);
		poly.addPoint(c.x, c.y);	
		
		if(poly.contains(p) || br.contains(p))
			return 2;
		
		// lijeva cetvrtina
		poly = new java.awt.Polygon();
		poly.addPoint(tl.x, tl.y);
		poly.addPoint(bl.x, bl.y);
		poly.addPoint(c.x, c.y);	
		
		if(poly.contains(p) || lr.contains(p))
			return 3;
		
		// desna cetvrtina
		poly = new java.awt.Polygon();
		poly.addPoint(br1.x, br1.y);
		poly.addPoint(tr1.x, tr1.y);
		poly.addPoint(c.x, c.y);	
		
		if(poly.contains(p) || rr.contains(p))
			return 4;			
		return -1;				
	}


	/**
	 * Removes the first attachment to the given figure; the break ends the for-each right after
	 * removal, which otherwise would throw ConcurrentModificationException; returns true whether
	 * or not one was found.
	 */
	public boolean disconnect(Figure to) {
		 /*nalazi spoj za zadanu figuru pa ga izbrise*/
		for(Object spoj : this.links)
                    if(((Attachment)spoj).getFigure().equals(to)){
                        links.remove(spoj);
                        break;
                    }
		return true;
	}	

        @Override
	public void setSelected(boolean flag) {
		this.selected = flag;		
	}

        @Override
	public void setId(long id) {
		this.stamp = id;
	}

        @Override
        public void setPriority(int priority) {
            this.layer = priority;
        }
        
        @Override
	public long getId() {
		return this.stamp;
	}
        
        @Override
        public int getPriority() {
            return this.layer;
        }
        
        @Override
	public String getName() {
		return this.typeName;
	}

	@Override
	public void setName(String name) {
		this.typeName = name;
	}
        
        /**
         * Returns the list itself, so callers that change it change this shape's attachments.
         */
        @Override
        public Object getLinks() {
            return this.links;
       }
        
        /**
         * An ellipse has no ends of its own, so both end-based calls refuse; attaching goes
         * through connectTo instead.
         */
        @Override
        public boolean canDetach(int end) {
            return false;
        }
        
        @Override
        public boolean connectAt(Figure to, int end) {
            return false;
	}
        
        /**
         * Returns the live shape, so edits to it move and resize this figure directly.
         */
        public Ellipse2D.Double getEllipse(){
            return this.ellipse;
        }
        
	/**
	 * Each handle is an 8x8 square centered on an edge midpoint; for ellipse (10,10,50,50) the top
	 * one spans (31,6) to (39,14), centered on (35,10).
	 */
	public Rectangle getTopHandle(){
	   int koordX = (int)(ellipse.x + ellipse.width / 2 - 4);
	   int koordY = (int)(ellipse.y - 4);
    	 
	   return new Rectangle(koordX,koordY,8,8);
	}
	public Rectangle getBottomHandle(){
	   int koordX = (int)(ellipse.x +  ellipse.width / 2 - 4);
	   int koordY = (int)(ellipse.y + ellipse.height - 4);
	   
	   return new Rectangle(koordX,koordY,8,8);
	}
    public Rectangle getLeftHandle(){
	   int koordX = (int)(ellipse.x - 4);
	   int koordY = (int)(ellipse.y + ellipse.height/2 - 4);
    	 
	   return new Rectangle(koordX,koordY,8,8);
	}
    public Rectangle getRightHandle(){
	   int koordX = (int)(ellipse.x + ellipse.width - 4);
	   int koordY = (int)(ellipse.y + ellipse.height/2 - 4);
	   
	   return new Rectangle(koordX,koordY,8,8);
	}
    
    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Drops only this side's attachment records by swapping in an empty list; the line figures are
     * not told, and updateLinks then has nothing to place.
     */
    @Override
    public boolean clear() {
        this.links = new ArrayList();
        
        updateLinks();
        return true;
    }
    
        /**
         * Anchors 5, 1, 6 are top-left, top-middle, top-right; 3 and 4 the side midpoints; 7, 2, 8
         * the bottom row; 9 the center, e.g. (35,35) for (10,10,50,50); any other value gives
         * (0,0).
         */
        @Override
    	public Point2D getAnchor(int anchor) {
	    	double x = 0, y = 0;	    	    
    		if ( anchor == 9 ) { // centar
				x = (2*ellipse.x + ellipse.width)/2;
				y = (2*ellipse.y + ellipse.height)/2;
				return new Point2D.Double(x, y);
			}
			else if ( anchor == 7) { // donji lijevi kut
				x = ellipse.x; 
				y = ellipse.y + ellipse.height ;
				return new Point2D.Double(x, y);
			}
			else if ( anchor == 2 ) { // sredina dolje
				x = ellipse.x + ellipse.width/2;
				y = ellipse.y + ellipse.height;
				return new Point2D.Double(x, y);
			}
			else if ( anchor == 8) { // donji desni kut
				x = ellipse.x + ellipse.width;
				y = ellipse.y + ellipse.height;
				return new Point2D.Double(x, y);
			}   
			else if ( anchor == 3) { // sredina lijevo
				x = ellipse.x;
				y = ellipse.y + ellipse.height/2;	
				return new Point2D.Double(x, y);
			} 
			else if ( anchor == 4) { // sredina desno
			   	x = ellipse.x + ellipse.width;
			   	y = ellipse.y + ellipse.height/2;	
			   	return new Point2D.Double(x, y);
			}
			else if ( anchor == 5) { // gornji lijevi kut
				x = ellipse.x;
				y = ellipse.y;	
				return new Point2D.Double(x, y);
			} 
			else if ( anchor == 1) { // sredina gore
				x = ellipse.x + ellipse.width/2;
				y = ellipse.y;
				return new Point2D.Double(x, y);
			}
			else if ( anchor == 6) { // gornji desni kut
				x = ellipse.x + ellipse.width;
				y = ellipse.y;	
				return new Point2D.Double(x, y);
			}
    		return new Point2D.Double();
                }

	/**
	 * Stores the value for getDpi; nothing else in this class reads it.
	 */
	@Override
	public void setDpi(int dpi) {
	    this.screenResolution = dpi;
	}

	@Override
	public int getDpi() {
	    return this.screenResolution;
	}

	/**
	 * Stores the given reference as is, so the caller's later edits to that object reshape this
	 * figure.
	 */
	public void setEllipse(Ellipse2D.Double ellipse) {
		this.ellipse = ellipse;
	}

        
}
