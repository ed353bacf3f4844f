/*
 * Draws a result graph on a panel and lays a set of selectable, draggable shapes over it, with
 * mouse picking and rubber-band selection. paint asks the subclass's recalcGraphData to draw the
 * graph, then fills the background, draws each top-level primitive and its descendants, and draws
 * the selection rectangle last. The mouse handlers share last_x/last_y, selPrimitive,
 * lastPrimitive and rubberBand and expect a press first. A press either picks a primitive or
 * starts a rubber band, a drag moves clicked primitives or stretches the band, and a release
 * settles the selection and ends the band.
 */
package graph;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

import ui.GabyUIFrame;

public abstract class ResultPanelAbstract extends JPanel implements MouseListener, MouseMotionListener, DrawPanelInterface
{
	/**
	 * Both frame and drawResultGraphs are set only by the three-argument subclass constructors,
	 * and recalcGraphData draws the graph only when both are non-null; frame also supplies the
	 * background colour.
	 */
	protected GabyUIFrame frame = null;
	protected DrawResultGraphs drawResultGraphs = null;
	/**
	 * Holds the top-level primitives; when null, no primitives are drawn and the mouse handlers do
	 * nothing.
	 */
	private Container graphicsData = null;
    /**
     * The primitive picked most recently by a press or a rubber band; paint draws it again, as
     * selected, after all the others.
     */
    private Primitive lastPrimitive = null;
    private BasicStroke stroke = null;
    /**
     * rubberBand is non-null only between a press on empty space and the following release;
     * lastRubberBand keeps the previous frame's rectangle so a changed band can be redrawn.
     */
    private Rectangle rubberBand = null;
    private Rectangle lastRubberBand = null;
    private Point rubberStart = null;
    /**
     * Last mouse position seen by press or drag, used as the origin of each drag delta; -1 until
     * the first press.
     */
    private int last_x = -1;
    private int last_y = -1;
    /**
     * Primitives chosen by a click or a rubber band; mouseReleased uses it to decide which ones
     * lose their clicked flag.
     */
    private ArrayList<Primitive> selPrimitive = new ArrayList<Primitive>();
    /**
     * Grid division counts handed by the subclasses to drawGraphThree.
     */
    protected int smallDivNumberX = 16;; 
    protected int bigDivIncrementX = 4; // interval grande de 4 pequenhas
    protected int smallDivNumberY = 16; 
    protected int bigDivIncrementY = 4; // interval grande de 4 pequenhas

	/**
	 * Registers no mouse listeners and leaves graphicsData null, so a panel built this way can
	 * only paint its graph and background.
	 */
	public ResultPanelAbstract()
	{
	}
	
	// CONSTRUTOR
	public ResultPanelAbstract(Container grData)
	{
        // registrar-se y el raton sera detectado en drawnpanel
        addMouseMotionListener(this);
        addMouseListener(this);
        // instanceof is false for null, so a null argument leaves graphicsData null.
        if (grData instanceof Container)
        	graphicsData = grData;
        
        // Non-opaque, so Swing does not assume this panel covers every pixel of its bounds.
        setOpaque(false);
	}
	
    /**
     * Needs drawResultGraphs to be set, as it is by the three-argument subclass constructors.
     */
    public void clearGraphics()
    {
    	drawResultGraphs.clearGraphics();
    }
    
    /**
     * Paints in a fixed order: the graph from recalcGraphData, then the background, the
     * primitives, and the rubber band on top.
     */
    public void paint(Graphics g) 
    {
		Graphics2D gc = (Graphics2D)g;

		// redraw all
        recalcGraphData(gc);
	    // The 75% opacity applies to everything drawn after this point, including the background
	    // fill and every primitive.
	    gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
	    // antialias
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gc.setRenderingHints(rh);
        rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        gc.setRenderingHints(rh);
        Rectangle r = new Rectangle();
        // Only the clip region being repainted is filled with the background.
        gc.getClipBounds(r);
        
        // The current colour is saved and restored so that the fill colour does not leak into
        // later drawing.
        Color bkColor = gc.getColor();
		if (frame != null)
			gc.setColor(frame.graphBackground);
		else
			gc.setColor(new Color(204, 230, 255));
        gc.fillRect(r.x, r.y, r.width,  r.height);
		gc.setColor(bkColor);
        
		// contained primitives 
		if (graphicsData == null)
			return;
		
        if (graphicsData != null) 
        {
        	Iterator<Primitive> it = graphicsData.iterator();
            while (it.hasNext()) 
            {
                Primitive pr = it.next();
                // Each top-level primitive is drawn with its own clicked flag, and its whole
                // subtree inherits that flag.
                drawPrimitive(gc, pr, pr.getClicked());
                drawHierarchy(gc, pr, pr.getClicked());
            }
        }
        if (lastPrimitive != null)
        {
            drawPrimitive(gc, lastPrimitive, true);
            drawHierarchy(gc, lastPrimitive, true);
        }
        
        // The stroke is reset to width 1 because drawPrimitive leaves the last primitive's border
        // stroke on gc.
        Float str = new Float(1.0);
        stroke = new BasicStroke( str.floatValue());
        gc.setStroke(stroke);
        gc.setPaint(new Color(176,176,255));
        // redraw the previous selection rectangle when it changed
        if (lastRubberBand != null &&
            rubberBand != null &&
            (lastRubberBand.x != rubberBand.x || lastRubberBand.y != rubberBand.y || 
             lastRubberBand.width != rubberBand.width || lastRubberBand.height != rubberBand.height)
           )
            gc.drawRect( lastRubberBand.x, lastRubberBand.y, lastRubberBand.width, lastRubberBand.height );
        
        if (rubberBand != null)
        {
            // rectangulo selector actual
            gc.drawRect( rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height );
            // The copy constructor is used so that setBounds in mouseDragged does not also change
            // lastRubberBand.
            lastRubberBand = new Rectangle(rubberBand);
        }

    }
    
    /**
     * Walks depth-first, drawing every descendant with the clicked flag passed down from the
     * top-level primitive, so a selected parent gives its whole subtree the selected border
     * colour.
     */
    private void drawHierarchy(Graphics2D gc, Primitive pr, boolean clicked)
    {
    	
        Iterator<Primitive> it = pr.iterator();
        while (it.hasNext()) 
        {
            Primitive prChild = it.next();
            drawPrimitive(gc, prChild, clicked);
            drawHierarchy(gc, prChild, clicked);
        }
    }
    
    /**
     * Picks the stroke and fill paint, fills and outlines the shape, then draws the text; any
     * setting it skips keeps whatever gc held from the previous primitive.
     */
    private void drawPrimitive( Graphics2D gc, Primitive pr, boolean clicked)
    {

        // With zero thickness the stroke is left unchanged and no border or line is drawn.
        if (pr.getBorderThickness() > 0)
        {
            Float str = new Float(pr.getBorderThickness());
            stroke = new BasicStroke( str.floatValue());
            gc.setStroke(stroke);
        }
 
        // gradient ?
        if (pr.getBackgroundColor() != null)
        {
            // A solid background colour takes precedence over a gradient.
            gc.setPaint( pr.getBackgroundColor());
        }
        else if (pr.getGradientStartColor() != null && pr.getGradientEndColor() != null)
        {
            // Gradient endpoints are offsets from the primitive's location: a location of (100,50)
            // with offsets (0,0) and (0,40) blends from (100,50) to (100,90).
            Point grStart = new Point(pr.getAbsoluteLocationUpdatedFromParent());
            grStart.translate(pr.getGradientStartXY().x,pr.getGradientStartXY().y);
            Point grEnd = new Point(pr.getAbsoluteLocationUpdatedFromParent());
            grEnd.translate(pr.getGradientEndXY().x,pr.getGradientEndXY().y);
            GradientPaint redtowhite = new GradientPaint(
                grStart.x, grStart.y, pr.getGradientStartColor(), 
                grEnd.x, grEnd.y, pr.getGradientEndColor());
            gc.setPaint( redtowhite);
        }
        else
        {
            pr.getImageBackground();
        }
        // BOX and RECTANGLE are drawn the same way.
        if (pr.getShape() == Shapes.BOX || pr.getShape() == Shapes.RECTANGLE)
        {
        	gc.fill( new Rectangle2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y, 
        	                                pr.getDimension().width, pr.getDimension().height));
            if (pr.getBorderThickness() > 0)
            {
                // The border uses the selected colour if either the primitive itself or its
                // top-level ancestor is clicked.
                if (!pr.getClicked() && !clicked)
                    gc.setPaint( pr.getBorderColor() );
                else
                    gc.setPaint( pr.getBorderColorSelected() );
                gc.draw( new Rectangle2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y, 
                		                 pr.getDimension().width, pr.getDimension().height));
            }
          
        }
        else if (pr.getShape() == Shapes.ROUND_RECTANGLE)
        {
            // The arc dimension gives the corner rounding width and height.
            gc.fill( new RoundRectangle2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y, 
            		                      pr.getDimension().width, pr.getDimension().height,
            		                      pr.getArcDimension().getWidth(), 
            		                      pr.getArcDimension().getHeight()));
            if (pr.getBorderThickness() > 0)
            {
                if (!pr.getClicked() && !clicked)
                    gc.setPaint( pr.getBorderColor() );
                else
                    gc.setPaint( pr.getBorderColorSelected() );
                gc.draw( new RoundRectangle2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y, 
                		                  pr.getDimension().width, pr.getDimension().height,
                        		          pr.getArcDimension().getWidth(), 
                        		          pr.getArcDimension().getHeight()));
            }
            
        }
        else if (pr.getShape() == Shapes.ELLIPSE)
        {
        	gc.fill( new Ellipse2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y, 
        			             pr.getDimension().width, pr.getDimension().height));
            if (pr.getBorderThickness() > 0)
            {
                if (!pr.getClicked() && !clicked)
                    gc.setPaint( pr.getBorderColor() );
                else
                    gc.setPaint( pr.getBorderColorSelected() );
                gc.draw ( new Ellipse2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y, 
                		               pr.getDimension().width, pr.getDimension().height));            
            }
           
        }
        else if (pr.getShape() == Shapes.LINE)
        {
            // A line is drawn only when it has a border thickness; it runs from the location to
            // the location plus the dimension, so (10,20) with a dimension of (30,-5) ends at
            // (40,15).
            if (pr.getBorderThickness() > 0)
            {
                if (!pr.getClicked() && !clicked)
                    gc.setPaint( pr.getBorderColor() );
                else
                    gc.setPaint( pr.getBorderColorSelected() );
                
                int x1 = pr.getAbsoluteLocationUpdatedFromParent().x;
                int y1 = pr.getAbsoluteLocationUpdatedFromParent().y;
                int x2 = x1 + pr.getDimension().width;
                int y2 = y1 + pr.getDimension().height;
                
                gc.draw( new Line2D.Double(x1, y1, x2, y2));  
            }
        }

        // Null or empty text is skipped; font and colour change only when set, otherwise the
        // previous font and paint are kept.
        if (pr.getText() != null && !pr.getText().isEmpty())
        {
         	if (pr.getFont() != null)
        		gc.setFont(pr.getFont());
               
            if (pr.getTextColor() != null)
                gc.setPaint(pr.getTextColor());
            
            // The text point is used as is, with no offset from the primitive's location.
            Point textLocation = new Point(pr.getTextPositionXY());
            gc.drawString(pr.getText(), textLocation.x,  textLocation.y);
        }
}

    // click in the draw panel
    public void mousePressed(MouseEvent e)
    {
        // Recorded as the origin for the first drag delta.
        last_x = e.getX();
        last_y = e.getY();
      
        if (graphicsData != null)
        {
	        boolean onBox = false;
	        // Hit-tests only top-level primitives, using getAbsoluteLocation and the dimension.
	        Iterator<Primitive> it = graphicsData.iterator();
	        while (it.hasNext()) 
	        {
	            Primitive pr = it.next();
	            Dimension dim = pr.getDimension();
	            Point absLocation = pr.getAbsoluteLocation();
	            Rectangle rect = new Rectangle(absLocation.x, absLocation.y, dim.width, dim.height);
	            // The first primitive in iteration order that contains the point wins, and the
	            // loop stops there.
	            if (rect.contains(e.getX(), e.getY())) 
	            {
	            	boolean bFound = false;
		            // Compares with equals so that pressing the same primitive again does not add
		            // it twice.
		            for (Primitive p : selPrimitive)
		            	if (p.equals(pr))
		            	{
		            		bFound = true;
		            		break;
		            	}
		            
		            if (!bFound) 
		                selPrimitive.add(pr);
		            onBox = true;
		
		            pr.setClicked(true);
	                lastPrimitive = pr;
	                break;
	            } 
	        }
	 
	        // A press on empty space clears every clicked flag and the selection, then starts a
	        // rubber band.
	        if (!onBox)
	        {
	            // limpia todo
	            lastPrimitive = null;
	            selPrimitive.clear();
	            // PRENDE LA BANDERA DE RUBERBAND despues de r olaprimera vez
	            it = graphicsData.iterator();
	            while (it.hasNext()) 
	            {
	                Primitive pr = it.next();
	                pr.setClicked(false);
	            }
	            last_x = e.getX();
	            // The band starts with zero size at the press point and grows in mouseDragged.
	            rubberBand = new Rectangle( last_x, last_y, 0,0 );
	            rubberStart = new Point( last_x, last_y );
	            // Cleared so that paint does not redraw a rectangle left over from an earlier
	            // band.
	            lastRubberBand = null;
	        }
	        // repaint
	        repaint();
        }
    }

    /**
     * Holding Ctrl keeps the current selection; otherwise it is narrowed. A pending rubber band is
     * then turned into a new selection.
     */
    public void mouseReleased(MouseEvent e)
    {
         
    	if (graphicsData == null)
        	return;
    	
        boolean bCtrl = false;
        // Ctrl is detected by searching the modifier text for "Ctrl".
        String mods = MouseEvent.getMouseModifiersText(e.getModifiers());
        if (mods.indexOf("Ctrl") >= 0)
            bCtrl = true;
        // Without Ctrl, a primitive that was just dragged only loses its dragged flag and stays
        // selected; any other selected primitive except lastPrimitive is deselected.
        if (!bCtrl)
        	for (Primitive p : selPrimitive)
        	{
            	if (p.getDragged())
            		p.setDragged(false);
            	else
	        		// qita seleccion de todo 
	        		if (p.equals(lastPrimitive) == false)
	        			p.setClicked(false);
        	}
        
        // Everything selected before is cleared before the band selects afresh.
        if (rubberBand != null)
        {
        	// limpia de primitivas selecionadas
        	for (Primitive p : selPrimitive)
        	{
        		p.setDragged(false);
        		p.setClicked(false);
        	}
            Iterator<Primitive> it = graphicsData.iterator();
            while (it.hasNext()) 
            {
            	Primitive pr = it.next();
                Dimension dim = pr.getDimension();
                Point absLocation = pr.getAbsoluteLocation();
                Rectangle rect = new Rectangle(absLocation.x, absLocation.y, dim.width, dim.height);
                
                // A partial overlap is enough; lastPrimitive ends up as the last primitive in
                // iteration order that the band touches.
                if (rect.intersects(rubberBand)) 
                {
                	selPrimitive.add(pr);
                	pr.setClicked(true);
                    lastPrimitive = pr;
                }
            }
            // Ends the rubber-band mode.
            rubberBand = null;
        }
        // repaint
        repaint();
    }

    // en el Panel
    public void mouseDragged(MouseEvent e)
    {
    	// mover
    	if (graphicsData != null)
    	{
	        // Each clicked top-level primitive is moved by the mouse movement since the last event
	        // and flagged as dragged, which mouseReleased then checks.
	        Iterator<Primitive> it = graphicsData.iterator();
	        while (it.hasNext()) 
	        {
	            Primitive pr = it.next();
	            if (pr.getClicked())
	            {
	                Point absLocation = pr.getAbsoluteLocation();
	                // With last=(10,10) and the mouse now at (13,8), the point shifts by (3,-2).
	                absLocation.translate(e.getX() - last_x, e.getY() - last_y);
	            	pr.setDragged(true);
	            }
	           
	        }
    	}
        // Updated after moving so that each delta is measured from the previous event, not from
        // the press.
        last_x = e.getX();
        last_y = e.getY();
        
        if (rubberBand != null)
        {
            // The band is normalised for dragging in any direction: a start of (50,40) and a mouse
            // at (30,60) give x=30, y=40, width 21, height 21; the +1 makes the size inclusive.
            rubberBand.setBounds( Math.min(rubberStart.x, last_x), Math.min(rubberStart.y, last_y),
                                  Math.abs(last_x - rubberStart.x) + 1, Math.abs(last_y - rubberStart.y) + 1); 
        }

        // repaint
        repaint();
    }

    /**
     * Required by the listener interfaces; hovering, clicking, entering and leaving have no
     * effect.
     */
    public void mouseMoved(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
    
	// round of double numbers
	private String roundDouble(Double d)
	{
		// Values below 0.1, negatives included, get four decimals, and others get two: 0.05 gives
		// "0.0500" and 3.14159 gives "3.14". String.format uses the default locale's decimal
		// separator.
		if (d < 0.100000)
		    return String.format("%.4f", d);
		else
		    return String.format("%.2f", d);
		
	}

}
