/*
 * Draws a tree of Primitive shapes under the root graphicsData and lets the mouse select, drag and
 * delete them. It also maps the pointer's x position to layer data and creates or removes spatial
 * points in GeometryData. paint first calls recalcGraphData, then fills the clip area, then draws
 * every top-level primitive and its subtree. Press, drag and release share the selection list, the
 * clicked and dragged flags, the last mouse position and the rubber band. mouseMoved fills in
 * layer, sublayer and discretization index, and mouseClicked needs them, so a left click does
 * nothing until the pointer has moved over valid data.
 */
package graph;

import geometry.GeometryCalc;
import geometry.GeometryGraph;
import geometry.GeometryGraphData;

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
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ui.GabyUIFrame;
import ui.GeometryData;

//////////////////////////////////////////////////////////////////////////////////
//
//  Class name: DrawPanel
//  Description: Panel for drawing graph data.
//
//////////////////////////////////////////////////////////////////////////////////

public abstract class DrawPanel extends JPanel implements MouseListener, MouseMotionListener, DrawPanelInterface {

    /**
     * Fixed serialization id, because JPanel is Serializable.
     */
    private static final long serialVersionUID = 111111L;

    /**
     * Root of the drawing tree: its direct children are the only primitives that are hit-tested,
     * selected and dragged, while deeper children are drawn with their top-level ancestor's
     * selection state.
     */
    protected Primitive         graphicsData     = new Primitive(null, null, null);
    /**
     * Holds the stroke last set on the graphics context; drawPrimitive replaces it only for
     * positive border thickness, so a primitive with zero thickness keeps the previous one.
     */
    private BasicStroke         stroke           = null;
    /**
     * Mouse position from the last press or drag event; mouseDragged moves the selection by the
     * difference from it, and it is -1 before the first press.
     */
    private int                 last_x           = -1;
    private int                 last_y           = -1;
    /**
     * Primitives selected by a press or by the rubber band; a press adds an item only if no equal
     * item is already listed.
     */
    private ArrayList<Primitive> selPrimitive     = new ArrayList<Primitive>();
    /**
     * Most recently pressed or rubber-band-selected primitive; paint draws it again at the end
     * with the selected border so it appears above overlapping siblings.
     */
    private Primitive           lastPrimitive    = null;
    
    /**
     * Non-null only while a selection rectangle is being dragged from empty space; mouseReleased
     * clears it after selecting.
     */
    private Rectangle rubberBand = null;
    /**
     * Copy of the rectangle drawn in the previous paint, kept separate so resizing rubberBand does
     * not change it.
     */
    private Rectangle lastRubberBand = null;
    /**
     * Fixed corner where the rubber band started; mouseDragged spans the band from here to the
     * pointer.
     */
    private Point rubberBandStart = null;

    /**
     * Converts a real data value into a graph y pixel when a Ctrl+click creates a spatial point.
     */
    protected GeometryGraph geometryGraph = new GeometryGraph();
    
    /**
     * Set by setLayerInfo; mouseMoved returns at once while this or geometryMap is null.
     */
    private GeometryGraphData geometryGraphData = null;
    private Map<String, GeometryData> geometryMap = null;
    /**
     * Null when the no-argument constructor is used; paint then falls back to a fixed background
     * color.
     */
    private GabyUIFrame mainFrame = null;
    /**
     * Layer position under the pointer as set by mouseMoved; a left click returns early while any
     * of these three is null.
     */
    private Integer layer = null;
    private Integer sublayer = null;
    private Integer sublayerDiscretizationIndex = null;
    private Integer geometryType = null;
    private int drawPanelType = -1;	    
    
    
    /**
     * The panel listens to its own mouse events and is non-opaque, so paint supplies the
     * background itself.
     */
    public DrawPanel() {
        addMouseMotionListener(this);
        addMouseListener(this);
        setOpaque(false);
    }
    
    public DrawPanel(GabyUIFrame mainFrame) {
        this.mainFrame = mainFrame;
        addMouseMotionListener(this);
        addMouseListener(this);
        setOpaque(false);
    }
    
    /**
     * Draw order: background, then all top-level subtrees, then lastPrimitive again, then the
     * rubber band on top.
     */
    public void paint(Graphics g) {
        if (graphicsData == null) {
        	return;
        }
        
        Graphics2D gc = (Graphics2D) g;
        recalcGraphData(gc);
        // Everything drawn afterwards, including the background fill, is blended at 75% opacity
        // over whatever lies beneath.
        gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .75F));

        // Text and shape antialiasing are set one after the other, each with its own hints object.
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gc.setRenderingHints(rh);
        rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gc.setRenderingHints(rh);
        Rectangle r = new Rectangle();

        // Only the current clip region is filled, so a partial repaint does not repaint the whole
        // panel.
        gc.getClipBounds(r);
        // The incoming color is saved and restored so the background color does not carry over
        // into the primitives.
        Color bkColor = gc.getColor();
        if (mainFrame != null) {
        	gc.setColor(mainFrame.graphBackground);
        }
        else {
        	gc.setColor(new Color(204,230,255));
        }
        gc.fillRect(r.x, r.y, r.width, r.height);
        gc.setColor(bkColor);

        if (graphicsData != null) {
        	// Each top-level primitive passes its own clicked flag down, so all descendants of a
        	// selected item get the selected border color.
        	Iterator<Primitive> it = graphicsData.iterator();
        	while (it.hasNext()) {
                Primitive pr = it.next();
                drawPrimitive(gc, pr, pr.getClicked());
                drawHierarchy(gc, pr, pr.getClicked());
            }
        }

        if (lastPrimitive != null) {
            drawPrimitive(gc, lastPrimitive, true);
            drawHierarchy(gc, lastPrimitive, true);
        }

        // Stroke and paint are reset to a 1-pixel line in a fixed color before drawing the rubber
        // band.
        Float thickness = new Float(1.0f);
        stroke = new BasicStroke(thickness.floatValue());
        gc.setStroke(stroke);
        gc.setPaint(new Color(176,176,255));
        
        // When the band has changed since the last paint, the previous rectangle is outlined as
        // well as the current one.
        if (lastRubberBand != null && rubberBand != null) {
        	if (lastRubberBand.x != rubberBand.x || lastRubberBand.y != rubberBand.y || lastRubberBand.width != rubberBand.width || lastRubberBand.height != rubberBand.height) {
            	gc.drawRect(lastRubberBand.x, lastRubberBand.y, lastRubberBand.width, lastRubberBand.height);
        	}
        }
        
        if (rubberBand != null) {
        	gc.drawRect(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
        	lastRubberBand = new Rectangle(rubberBand);
        }
    }

    /**
     * Depth-first walk that paints each child before its own children, so deeper primitives appear
     * above their parents, and passes the inherited clicked flag unchanged.
     */
    private void drawHierarchy(Graphics2D gc, Primitive pr, boolean clicked) {
    	Iterator<Primitive> it = pr.iterator();
        while (it.hasNext()) {
            Primitive prChild = it.next();
            drawPrimitive(gc, prChild, clicked);
            drawHierarchy(gc, prChild, clicked);
        }
    }

    /**
     * Fill paint is chosen in order: solid background color, then a gradient, otherwise whatever
     * paint was last set. Gradient ends are offsets from the absolute location. For example,
     * location (100,50), start offset (0,0) and end offset (0,20) give a gradient from (100,50) to
     * (100,70).
     */
    private void drawPrimitive(Graphics2D gc, Primitive pr, boolean clicked) {
        if (pr.getBorderThickness() > 0) {
            Float thickness = new Float(pr.getBorderThickness());
            stroke = new BasicStroke(thickness.floatValue());
            gc.setStroke(stroke);
        }
        if (pr.getBackgroundColor() != null) {
            gc.setPaint(pr.getBackgroundColor());
        }
        else if (pr.getGradientStartColor() != null && pr.getGradientEndColor() != null) {
        	Point grStart = new Point(pr.getAbsoluteLocationUpdatedFromParent());
        	grStart.translate(pr.getGradientStartXY().x, pr.getGradientStartXY().y);
        	Point grEnd = new Point(pr.getAbsoluteLocationUpdatedFromParent());
        	grEnd.translate(pr.getGradientEndXY().x, pr.getGradientEndXY().y);
        	
            GradientPaint redtowhite = new GradientPaint(
            		grStart.x, grStart.y, pr.getGradientStartColor(), 
            		grEnd.x, grEnd.y, pr.getGradientEndColor());
            gc.setPaint(redtowhite);
        }
        else {
        	pr.getImageBackground();
        }
        
        // Closed shapes are filled first and then outlined only when the border thickness is
        // positive. The selected border color is used if either the primitive's own flag or the
        // inherited flag is set.
        if (pr.getShape() == Shapes.BOX || pr.getShape() == Shapes.RECTANGLE) {
            gc.fill(new Rectangle2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y, pr.getDimension().width, pr.getDimension().height));
            if (pr.getBorderThickness() > 0) {
                if (pr.getClicked() != true && clicked != true) {
                    gc.setPaint(pr.getBorderColor());
                }
                else {
                    gc.setPaint(pr.getBorderColorSelected());
                }
                gc.draw(new Rectangle2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y, pr.getDimension().width, pr.getDimension().height));
            }
        }
        else if (pr.getShape() == Shapes.ROUND_RECTANGLE) {
            gc.fill(new RoundRectangle2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y,
                            pr.getDimension().width, pr.getDimension().height, pr.getArcDimension().getWidth(), pr.getArcDimension().getHeight()));
            if (pr.getBorderThickness() > 0) {
                if (pr.getClicked() != true && clicked != true) {
                    gc.setPaint(pr.getBorderColor());
                }
                else {
                    gc.setPaint(pr.getBorderColorSelected());
                }
                gc.draw(new RoundRectangle2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y,
                                pr.getDimension().width, pr.getDimension().height, pr.getArcDimension().getWidth(), pr.getArcDimension().getHeight()));
            }
        }
        else if (pr.getShape() == Shapes.ELLIPSE) {
            gc.fill(new Ellipse2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y, pr.getDimension().width, pr.getDimension().height));
            if (pr.getBorderThickness() > 0) {
                if (pr.getClicked() != true && clicked != true) {
                    gc.setPaint(pr.getBorderColor());
                }
                else {
                    gc.setPaint(pr.getBorderColorSelected());
                }
                gc.draw(new Ellipse2D.Double(pr.getAbsoluteLocationUpdatedFromParent().x, pr.getAbsoluteLocationUpdatedFromParent().y, pr.getDimension().width, pr.getDimension().height));
            }
        }
        else if (pr.getShape() == Shapes.LINE) {
            if (pr.getBorderThickness() > 0) {
                if (pr.getClicked() != true && clicked != true) {
                    gc.setPaint(pr.getBorderColor());
                }
                else {
                    gc.setPaint(pr.getBorderColorSelected());
                }
                int x1 = pr.getAbsoluteLocationUpdatedFromParent().x;
                int y1 = pr.getAbsoluteLocationUpdatedFromParent().y;
                int x2 = x1 + pr.getDimension().width;
                int y2 = y1 + pr.getDimension().height;
                gc.draw(new Line2D.Double(x1, y1, x2, y2));
            }
        }

        // If font or text color is null, the previous font or paint stays in effect, so text may
        // take the border or fill color.
        if (pr.getFont() != null) {
            gc.setFont(pr.getFont());
        }
        if (pr.getTextColor() != null) {
            gc.setPaint(pr.getTextColor());
        }

        Point textLocation = new Point(pr.getAbsoluteLocationUpdatedFromParent());
        // Text is drawn for every primitive with its baseline at the primitive's absolute
        // location, so getText must not return null because drawString rejects a null string.
        gc.drawString(pr.getText(), textLocation.x, textLocation.y);
    }

    /**
     * Left button only. The first top-level primitive under the pointer, in iteration order, is
     * added to the selection, marked clicked and made lastPrimitive. Earlier selections stay, and
     * mouseReleased later trims them unless Ctrl is held or a drag happened. A press on empty
     * space clears all selection and starts a zero-size rubber band at the press point.
     */
    public void mousePressed(MouseEvent e) {
		if ( ! SwingUtilities.isLeftMouseButton(e))
			return;
		
	        last_x = e.getX();
	        last_y = e.getY();

	        if (graphicsData != null) {
	            boolean onBox = false;
	            Iterator<Primitive> it = graphicsData.iterator();
	            while (it.hasNext()) {
	                Primitive pr = it.next();
	                Dimension dim = pr.getDimension();
	                Point absLocation = pr.getAbsoluteLocation();
	                // Hit testing uses getAbsoluteLocation, while drawing uses
	                // getAbsoluteLocationUpdatedFromParent.
	                Rectangle rect = new Rectangle(absLocation.x, absLocation.y, dim.width, dim.height);
	                if (rect.contains(e.getX(), e.getY())) {
	                	// upravene selektovanie
	                	boolean bFound = false;
	                	for (Primitive p : selPrimitive) {
	                		if (p.equals(pr)) {
	                			bFound = true;
	                			break;
	                		}
	                	}
	                	if ( ! bFound)
	                		selPrimitive.add(pr);
	                	
	                    onBox = true;
	                    pr.setClicked(true);
	                    lastPrimitive = pr;
	                    break;
	                }
	            }
	            if ( ! onBox) {
	            	lastPrimitive = null;
	            	selPrimitive.clear();
	            	it = graphicsData.iterator();
	                while (it.hasNext()) {
	                    Primitive pr = it.next();
	                    pr.setClicked(false);
	                }
	                last_x = e.getX();
	                rubberBand = new Rectangle(last_x, last_y, 0, 0);
	                rubberBandStart = new Point(last_x, last_y);
	                lastRubberBand = null;
	            }
	            repaint();
	        }	        
	    }
	
	    /**
	     * Performs the same reset as a press on empty space, but with the event's x and the stored
	     * last_y. The zero-size rubber band it leaves stays non-null until the next left release
	     * runs the rubber-band pass.
	     */
	    private void removeSelection(MouseEvent e) {
	    	lastPrimitive = null;
        	selPrimitive.clear();
        	Iterator<Primitive> it = graphicsData.iterator();
            while (it.hasNext()) {
                Primitive pr = it.next();
                pr.setClicked(false);
            }
            last_x = e.getX();
            rubberBand = new Rectangle(last_x, last_y, 0, 0);
            rubberBandStart = new Point(last_x, last_y);
            lastRubberBand = null;
	    }

    /**
     * Left button only. The panel type comes from the runtime subclass: 1 for
     * DrawPanelGeometryStructure, 2 for DrawPanelInitialPoint and -1 otherwise. Only spatial
     * points whose type matches it are selected or deselected in the data model.
     */
    public void mouseReleased(MouseEvent e) {
		if ( ! SwingUtilities.isLeftMouseButton(e))
			return;
    	int drawPanelType = -1;
    	if (this instanceof DrawPanelGeometryStructure)
    		drawPanelType = 1;
    	else if (this instanceof DrawPanelInitialPoint)
    		drawPanelType = 2;

    	boolean bCtrl = false;
    	// Ctrl is detected from the event's modifier text, whereas mouseClicked tests the modifier
    	// bit mask.
    	String mods = MouseEvent.getMouseModifiersText(e.getModifiers());
    	if (mods.indexOf("Ctrl")>=0)
    		bCtrl = true;
    	
    	// Without Ctrl, dragged items only lose their dragged flag and stay selected. Every other
    	// listed item except lastPrimitive is unclicked and its point deselected, so a plain click
    	// narrows the selection and a drag keeps the whole group. Unclicked items remain in
    	// selPrimitive.
    	if ( ! bCtrl) {
			for (Primitive p : selPrimitive) {
				if (p.getDragged()) {
					p.setDragged(false);
				}
				else {
					if ( ! p.equals(lastPrimitive)) {
						p.setClicked(false);
						// Source objects must be SpatialPointsPair or null, otherwise the cast
						// throws ClassCastException.
						GeometryData.SpatialPointsPair spatialPointsPair = (GeometryData.SpatialPointsPair)p.getSourceObject();
						if (spatialPointsPair != null) {
							if (drawPanelType == spatialPointsPair.getType()) {
								spatialPointsPair.setSelected(false);
							} 
						}
					}
				}
			}
    	}
		// Clears the flags of the previous selection, then selects every top-level primitive whose
		// rectangle intersects the band. The last intersecting one in iteration order becomes
		// lastPrimitive.
		if (rubberBand != null) {
			// rubberBand selection (ramik)
            for (Primitive p : selPrimitive) {
            	p.setDragged(false);
            	p.setClicked(false);
            }
			
            Iterator<Primitive> it = graphicsData.iterator();
            while (it.hasNext()) {
                Primitive pr = it.next();
                Dimension dim = pr.getDimension();
                Point absLocation = pr.getAbsoluteLocation();
                Rectangle rect = new Rectangle(absLocation.x, absLocation.y, dim.width, dim.height);
                if (rect.intersects(rubberBand)) {
                	selPrimitive.add(pr);

                    pr.setClicked(true);
                    
					GeometryData.SpatialPointsPair spatialPointsPair = (GeometryData.SpatialPointsPair) pr.getSourceObject();
					if (spatialPointsPair != null) {
						if (drawPanelType == spatialPointsPair.getType()) {
							spatialPointsPair.setSelected(true);
						}
					}
                    
                    lastPrimitive = pr;
                }
            }
            rubberBand = null;			
		}
        repaint();
    }

    /**
     * Moves every clicked top-level primitive by the pointer's movement since the last event,
     * applied to the Point that getAbsoluteLocation returns. For example, last (100,40) and now
     * (105,38) move each by (5,-2). The dragged flag tells mouseReleased to keep the group
     * selected.
     */
    public void mouseDragged(MouseEvent e) {
		if ( ! SwingUtilities.isLeftMouseButton(e))
			return;
        if (graphicsData != null) {
        	// upravene draganie
        	Iterator<Primitive> it = graphicsData.iterator();
            while (it.hasNext()) {
                Primitive pr = it.next();
                if (pr.getClicked()) {
                    Point absLocation = pr.getAbsoluteLocation();
                    absLocation.translate(e.getX() - last_x, e.getY() - last_y);
                    pr.setDragged(true);
                }
            }        	

        }
        last_x = e.getX();
        last_y = e.getY();
        
        if (rubberBand != null) {
        	// Normalises the band so its corner is the smaller coordinate and its size includes
        	// both end pixels. For example, start (50,50) and pointer (40,70) give x 40, y 50,
        	// width 11, height 21.
        	rubberBand.setBounds(Math.min(rubberBandStart.x, last_x), Math.min(rubberBandStart.y, last_y),
        			Math.abs(last_x-rubberBandStart.x)+1, Math.abs(last_y-rubberBandStart.y)+1);
        }
        
        repaint();
    }

    /**
     * Stores the graph data and layer map read by mouseMoved and mouseClicked; until it is called,
     * mouseMoved does nothing.
     */
    public void setLayerInfo(GeometryGraphData geometryGraphData, Map<String, GeometryData> geometryMap,
    		                 JTextField textField_GraphLayer,
    		                 JTextField textField_GraphSublayer,
    		                 JTextField textField_GraphIndex,
    		                 JTextField textField_GraphLayerType) {
		this.geometryGraphData = geometryGraphData;
		this.geometryMap  = geometryMap;
    }

    
    
    /**
     * Maps pixel x to entry x times sliderSkip of the supporting data, each entry holding layer,
     * sublayer and discretization index. For example, x 30 with sliderSkip 4 reads entry 120. If
     * that is past the end, the method returns and the previous values stay.
     */
    public void mouseMoved(MouseEvent e) {
    	
        if (geometryGraphData == null || geometryMap == null) {
        	return;
        }
    	    	
    	int index = e.getX();
        ArrayList<ArrayList<Integer>> supportingGraphData = geometryGraphData.getSupportingGraphDataLimited();
        
    	int sliderSkip = geometryGraphData.getSliderSkip();
    	geometryGraphData.getSkip();

        int size = supportingGraphData.size();
        int number = index * sliderSkip;
        if (number >= size) {
        	return;
        }

        ArrayList<Integer> triple = supportingGraphData.get(number);
        layer = triple.get(0);
        sublayer = triple.get(1);
        sublayerDiscretizationIndex = triple.get(2);

        // These fields are reached through mainFrame, so mainFrame must be set once layer data is
        // present.
        mainFrame.textField_GraphLayer.setText(layer.toString());
        mainFrame.textField_GraphSublayer.setText(sublayer.toString());
        mainFrame.textField_GraphIndex.setText(sublayerDiscretizationIndex.toString());

        // Geometry types 0, 1 and 2 get the names below, any other value writes an empty string,
        // and null leaves the field unchanged.
        geometryType = mainFrame.geometryHelper.getGeometryType(layer, sublayer);
        if (geometryType != null) {
            String layerType = "";
            if (geometryType.intValue() == 0) {
            	layerType = "Bottom DBR";
            }
            else if (geometryType.intValue() == 1) {
            	layerType = "Cavity";
            }
            else if (geometryType.intValue() == 2) {
            	layerType = "Top DBR";
            }
            mainFrame.textField_GraphLayerType.setText(layerType);
        }
          
        
        return;
    }
    
  
    
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
    
    /**
     * Left click needs layer values from a prior mouseMoved, syncs them to the frame, and with
     * Ctrl adds a spatial point at the clicked x. Right click deletes the selected points of this
     * panel's type.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
    	GeometryCalc geometryCalc = new GeometryCalc();
    	
    	int drawPanelType = -1;
    	if (this instanceof DrawPanelGeometryStructure)
    		drawPanelType = 1;
    	else if (this instanceof DrawPanelInitialPoint)
    		drawPanelType = 2;

    	// Pulse number is read only on the initial-point panel with a frame; it stays -1
    	// otherwise, and getSelectedIndex also gives -1 when nothing is chosen.
    	int inputPulseNumber = -1;
    	if (mainFrame != null && drawPanelType == 2)
    		inputPulseNumber = mainFrame.comboBoxPulseNumber.getSelectedIndex();
    	    	
        if (SwingUtilities.isLeftMouseButton(event)) {

        	if (layer       == null 
        			|| sublayer == null 
        			|| sublayerDiscretizationIndex == null) 
        	{
        		return;
        	}     	
        	if (mainFrame != null) {
        		mainFrame.setLayerSublayerInUI(layer, sublayer);
        	}
        	
        	if ((event.getModifiers() & InputEvent.CTRL_MASK) ==  InputEvent.CTRL_MASK) {
                if (mainFrame != null) {

        			// The GeometryData is looked up with the layer values from mouseMoved, before
        			// they are refreshed from the clicked x below.
        			String key = mainFrame.geometryHelper.createKey(layer, sublayer);
           			GeometryData geometryData = geometryMap.get(key);
                    
            		if (mainFrame != null) {
                		int skipValuesNumber = mainFrame.sliderGeometryGraph.getValue();
                		int x = event.getX();

                		// Graph data is indexed directly by pixel x, while the supporting data
                		// below is indexed by x times sliderSkip; the y pixel comes from the
                		// pair's second value.
                		ArrayList<ArrayList<Double>> geomGraphData = geometryGraphData.getGraphDataLimited();
                		if (x >= geomGraphData.size()) {
                			return;
                		}
                		ArrayList<Double> pair = geomGraphData.get(x);
                		Integer y = geometryGraph.convertRealValueToGraphY(pair.get(1));

                		int sliderSkip = geometryGraphData.getSliderSkip();
                		int skip = geometryGraphData.getSkip();
                		// Position stored in the new point is number times skip, so x 10 with
                		// sliderSkip 3 and skip 2 gives number 30 and position 60.
                		int number = x * sliderSkip;
                		ArrayList<ArrayList<Integer>> supportingGraphData = geometryGraphData.getSupportingGraphDataLimited();
                		if (number >= supportingGraphData.size()) {
                			return;
                		}
                		ArrayList<Integer> triple = supportingGraphData.get(number);
                		layer = triple.get(0);
                		sublayer = triple.get(1);
                		sublayerDiscretizationIndex = triple.get(2);
                		
            	    	// On the initial-point panel with a pulse chosen, that pulse's special
            	    	// points are removed and shown again before the new point is added.
            	    	if (drawPanelType == 2 && inputPulseNumber != -1) {
            	    		mainFrame.geometryHelper.removeSpecialInitialPulsePoints(inputPulseNumber);
            	    		mainFrame.geometryHelper.showSpatialPointOfTypeInputPulse(inputPulseNumber);
            	    	}
                		
                		// Layer thickness plus the discretization index is passed as the point's
                		// depth-like coordinate.
                		int thickness = geometryCalc.calcThicknessFromLayerSublayer(mainFrame, layer, sublayer);
                		    		
                		GeometryData.SpatialPointsPair spatialPointspair = geometryData.new SpatialPointsPair(
                    			drawPanelType,
                    			(number*skip),
                    			y, 
                    			(thickness + sublayerDiscretizationIndex), 
                    			sublayerDiscretizationIndex);
                		geometryData.setSpatialPoint(spatialPointspair, skipValuesNumber);

                		// The pulse number is set on the pair after setSpatialPoint has stored it.
                		if (drawPanelType == 2 && inputPulseNumber != -1) {
                    		spatialPointspair.setInputPulseNumber(inputPulseNumber);                			
                		}
                		
                		// Redisplays the points of this panel's type so the new point appears.
                		if (drawPanelType == 1) {                			
                    		mainFrame.geometryHelper.showSpecialPointsOfTypeGeometryStructure();
                		}
                		else if (drawPanelType == 2) {
                    		mainFrame.geometryHelper.showSpatialPointOfTypeInputPulse(inputPulseNumber);
                		}
            		}
            		repaint();
            	}

        	} 
        }
        else if (SwingUtilities.isRightMouseButton(event)) {
	        // Selected primitives of matching type are collected first and removed afterwards, so
	        // the tree is not changed while it is being iterated.
	        ArrayList<Primitive> forDeletion = new ArrayList<Primitive>();
	        if (graphicsData != null) {
	        	Iterator<Primitive> it = graphicsData.iterator();
	            while (it.hasNext()) {
	                Primitive pr = it.next();
	        		GeometryData.SpatialPointsPair spatialPointsPair = (GeometryData.SpatialPointsPair)pr.getSourceObject();
	        		if (spatialPointsPair != null && drawPanelType == spatialPointsPair.getType()) {
		                if (spatialPointsPair != null && spatialPointsPair.getSelected()) {
	                	    forDeletion.add(pr);
		                }
	        		}
	            }
	            for (Primitive pr : forDeletion) {
	            	if (pr.getSourceObjectContainer() != null && pr.getSourceObject() != null) {
	            		GeometryData geometryData = (GeometryData) pr.getSourceObjectContainer();
	            		GeometryData.SpatialPointsPair spatialPointsPair = (GeometryData.SpatialPointsPair) pr.getSourceObject();
	            		
	            		// The point is always removed from the model, but its primitive is
	            		// detached from its parent only when it is neither the first nor the last
	            		// point, so end points stay drawn. getParent must be non-null here.
	            		geometryData.removeSpatialPoint(spatialPointsPair);
	            		if ( ! spatialPointsPair.getFirst() 
	            				&& ! spatialPointsPair.getLast() ) 
	            		{
	            			pr.getParent().remove(pr);
	            		}
	            	}
	            }
	            
            	// Second pass redisplays the remaining points for each deleted item's type, using
            	// -1 as the pulse for type 2.
            	if (mainFrame != null) {
                    for (Primitive pr : forDeletion) {
    	            	if (pr.getSourceObjectContainer() != null && pr.getSourceObject() != null) {
    	            		GeometryData geometryData = (GeometryData) pr.getSourceObjectContainer();
    	            		GeometryData.SpatialPointsPair spatialPointsPair = (GeometryData.SpatialPointsPair) pr.getSourceObject();
    	            		if ( ! spatialPointsPair.getFirst() 
    	            				&& ! spatialPointsPair.getLast() ) 
    	            		{
    	            			if (spatialPointsPair.getType() == 1) {
    	            				mainFrame.geometryHelper.showSpecialPointsOfTypeGeometryStructure();
    	            			}
    	            			else if (spatialPointsPair.getType() == 2) {
    	                    		mainFrame.geometryHelper.showSpatialPointOfTypeInputPulse(-1);
    	            			}
    	            		}
    	            	}	                	
                    }
            	}
            	
            	// Deleted items may still sit in the selection, so it is reset before repainting.
            	removeSelection(event);
            	repaint();
	    	}
        }
    }

    //--- pomocne funkcie ---

    private String roundDouble(Double d) {
        // Uses four decimals below 0.1, which includes negative values, and two decimals
        // otherwise. For example, 0.0456 gives "0.0456" and 1.234 gives "1.23", with the decimal
        // separator taken from the default locale.
        if (d < 0.1) {
            return String.format("%.4f", d);
        }
        else {
            return String.format("%.2f", d);
        }
    }

}

/*** koniec suboru DrawPanel.java ***/
