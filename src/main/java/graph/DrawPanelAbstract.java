/*
 * Renders a tree of Primitive shapes on a see-through Swing panel and lets the user select and
 * drag them with the mouse. Every paint first calls the subclass hook recalcGraphData, then fills
 * the clip area, draws each top-level primitive with its children, draws the last selected
 * primitive again on top, and finally outlines the selection rubber band. The mouse handlers share
 * last_x/last_y, band_x/band_y, selPrimitive, lastPrimitive and rubberBand. A press either selects
 * the primitive under the pointer or starts a band, a drag moves clicked primitives or stretches
 * the band, and a release settles the selection.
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
import javax.swing.JTextField;

import ui.GabyUIFrame;

/*
 * Main panel that is used to display all graphic schemes
 * 
 */

public abstract class DrawPanelAbstract extends JPanel implements MouseListener,
		MouseMotionListener, DrawPanelInterface {
	private static final long serialVersionUID = 111111L;

	/**
	 * Owning frame, set by subclasses; when present, paint takes the background colour from it.
	 */
	protected GabyUIFrame frame = null;
	/**
	 * Plotting helper set by subclasses; clearGraphics forwards to it, so it must be set before
	 * that call.
	 */
	protected DrawFunctions drawFunctions = null;
	
	/**
	 * Root of the primitives that are drawn and hit-tested; while it is null, paint only fills the
	 * background and the press and release handlers do nothing.
	 */
	private Container graphicsData = null;
	/**
	 * Shared stroke, replaced by each primitive whose border thickness is positive and reset to
	 * width 1 before the band is drawn.
	 */
	private BasicStroke stroke = null;

	/**
	 * Pointer position from the previous press or drag event; mouseDragged moves clicked
	 * primitives by the difference to the new position.
	 */
	private int last_x = -1, last_y = -1;

	// keeps the press point where the rubber band started
	private int band_x = -1, band_y = -1;

	// keeps only selected graphics primitives
	private ArrayList<Primitive> selPrimitive = new ArrayList<Primitive>();

	// keeps last selected graphics primitive
	private Primitive lastPrimitive = null;

	// keeps rubber band for selection of the items in the scheme
	private Rectangle rubberBand = null;
	/**
	 * Copy of the band as it was at the previous paint, drawn as well whenever the current band
	 * differs from it.
	 */
	private Rectangle lastRubberBand = null;

	// keeps size of main panel
	@SuppressWarnings("unused")
	private Dimension lastSize = null;

	/**
	 * Optional fields supplied by the frame; only textStartPTPS is written here, on a mouse click.
	 */
	private JTextField textQuotes = null;
	private JTextField textSignals = null;
	private JTextField textStartPTPS = null;

	String sDate = "";

	public void setTextQuotesField(JTextField tf) {
		textQuotes = tf;
	}

	public void setTextSignalsField(JTextField tf) {
		textSignals = tf;
	}

	public void setTextTechnicalFields(JTextField tf) {
		textStartPTPS = tf;
	}

	/**
	 * Registers no listeners and keeps no data, so no primitives are ever drawn or hit-tested.
	 */
	public DrawPanelAbstract() {

	}

	/**
	 * The panel listens to its own mouse events and is non-opaque, so its parent paints behind it;
	 * instanceof is false for null, so a null grData leaves graphicsData null.
	 */
	public DrawPanelAbstract(Container grData) {
		addMouseMotionListener(this);
		addMouseListener(this);

		if (grData instanceof Container) {
			graphicsData = grData;
		}
		setOpaque(false);

	}

	/**
	 * Throws NullPointerException when drawFunctions was never set, as happens with the
	 * no-argument constructor.
	 */
	public void clearGraphics() {
		drawFunctions.clearGraphics();
	}

	@Override
	public void paint(Graphics g) {
		// recalcGraphData runs first so that subclasses which rebuild graphicsData have it ready
		// before the loops below read it.
		Graphics2D gc = (Graphics2D) g;

		//re-calculate input data graphic
		recalcGraphData(gc);
		// Everything drawn from here on, the background included, is blended at 75% opacity over
		// what is already there.
		gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				0.75f));

		RenderingHints rh = new RenderingHints(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		gc.setRenderingHints(rh);

		rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		gc.setRenderingHints(rh);

		// Only the clip area is filled, so a partial repaint clears just that region; the colour
		// in use before is put back afterwards.
		Rectangle r = new Rectangle();
		gc.getClipBounds(r);

		Color bkColor = gc.getColor();

		if (frame != null) {
			gc.setColor(frame.graphBackground);
		} else {
			gc.setColor(new Color(204, 230, 255));

		}
		gc.fillRect(r.x, r.y, r.width, r.height);
		gc.setColor(bkColor);

		if (graphicsData == null) {
			return;
		}

		// first draw containers
		if (graphicsData != null) {
			// Top-level primitives are drawn in iteration order, each followed by its descendants,
			// so later ones cover earlier ones; a clicked parent passes the highlighted border to
			// all of its children.
			Iterator<Primitive> it = graphicsData.iterator();
			while (it.hasNext()) {
				Primitive pr = it.next();

				drawPrimitive(gc, pr, pr.getClicked());
				drawHierarchy(gc, pr, pr.getClicked());
			}
		}

		// draw last clicked primitive - for being on the top
		if (lastPrimitive != null) {

			// The last selected primitive and its tree are drawn a second time with highlighted
			// borders, so they sit above anything that overlaps them.
			drawPrimitive(gc, lastPrimitive, true);
			drawHierarchy(gc, lastPrimitive, true);

		}

		// A width-1 stroke and a fixed light blue are set for the band, because drawPrimitive
		// leaves the last primitive's stroke and paint in place.
		Float width = new Float(1);
		stroke = new BasicStroke(width.floatValue());
		gc.setStroke(stroke);

		gc.setPaint(new Color(176, 176, 255));

		// draw previous rubber band if it differs from the current one
		if (lastRubberBand != null
				&& rubberBand != null
				&& (lastRubberBand.x != rubberBand.x
						|| lastRubberBand.y != rubberBand.y
						|| lastRubberBand.width != rubberBand.width || lastRubberBand.height != rubberBand.height)) {
			gc.drawRect(lastRubberBand.x, lastRubberBand.y,
					lastRubberBand.width, lastRubberBand.height);
		}

		// draw rubber band
		if (rubberBand != null) {

			gc.drawRect(rubberBand.x, rubberBand.y, rubberBand.width,
					rubberBand.height);
			// The band is copied so that later edits in mouseDragged can be compared against what
			// was drawn.
			lastRubberBand = new Rectangle(rubberBand);
		}

	}

	/**
	 * Depth-first: each child is drawn before its own children, and the ancestor's clicked flag is
	 * passed down unchanged.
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
	 * Stroke, paint and font are set on gc and left there; when the border thickness is zero or
	 * negative, the stroke from the previous primitive stays in use.
	 */
	private void drawPrimitive(Graphics2D gc, Primitive pr, boolean clicked) {
		// border set up
		if (pr.getBorderThickness() > 0) {
			Float width = new Float(pr.getBorderThickness());

			stroke = new BasicStroke(width.floatValue());
			gc.setStroke(stroke);
		}

		// fill paint: solid background color or gradient
		if (pr.getBackgroundColor() != null) {
			// A solid background colour wins over a gradient; when neither is set, the fill uses
			// whatever paint is already current.
			gc.setPaint(pr.getBackgroundColor());
		}

		else if (pr.getGradientStartColor() != null
				&& pr.getGradientEndColor() != null) {

			// Gradient end points are offsets from the primitive's location. For a primitive at
			// (100, 50) with a start offset of (0, 0) and an end offset of (0, 40), the gradient
			// runs down from (100, 50) to (100, 90).
			Point grStart = new Point(pr.getAbsoluteLocationUpdatedFromParent());
			grStart.translate(pr.getGradientStartXY().x,
					pr.getGradientStartXY().y);

			Point grEnd = new Point(pr.getAbsoluteLocationUpdatedFromParent());

			grEnd.translate(pr.getGradientEndXY().x, pr.getGradientEndXY().y);

			GradientPaint redtowhite = new GradientPaint(grStart.x, grStart.y,
					pr.getGradientStartColor(), grEnd.x, grEnd.y,
					pr.getGradientEndColor());

			gc.setPaint(redtowhite);
		}

		else {
			pr.getImageBackground();
		}

		// Boxes and rectangles share one path: fill with the current paint, then, only when the
		// border thickness is positive, outline in the highlighted or normal border colour.
		if (pr.getShape() == Shapes.BOX || pr.getShape() == Shapes.RECTANGLE) {
			Rectangle2D r2D = new Rectangle2D.Double(
					pr.getAbsoluteLocationUpdatedFromParent().x,
					pr.getAbsoluteLocationUpdatedFromParent().y, pr
							.getDimension().width, pr.getDimension().height);

			gc.fill(r2D);

			if (pr.getBorderThickness() > 0) {
				// Either the primitive's own flag or the flag passed down from a clicked ancestor
				// picks the highlighted border colour.
				if (pr.getClicked() || clicked) {
					gc.setPaint(pr.getBorderColorSelected());
				} else {
					gc.setPaint(pr.getBorderColor());

				}
				gc.draw(r2D);
			}
		} else if (pr.getShape() == Shapes.ROUND_RECTANGLE) {
			// The width and height from getArcDimension set how round the corners are.
			RoundRectangle2D r2D = new RoundRectangle2D.Double(pr
					.getAbsoluteLocationUpdatedFromParent().x, pr
					.getAbsoluteLocationUpdatedFromParent().y, pr
					.getDimension().width, pr.getDimension().height, pr
					.getArcDimension().getWidth(), pr.getArcDimension()
					.getHeight());

			gc.fill(r2D);

			if (pr.getBorderThickness() > 0) {
				if (pr.getClicked() || clicked) {
					gc.setPaint(pr.getBorderColorSelected());
				} else {
					gc.setPaint(pr.getBorderColor());

				}
				gc.draw(r2D);
			}
		} else if (pr.getShape() == Shapes.ELLIPSE) {
			Ellipse2D r2D = new Ellipse2D.Double(pr
					.getAbsoluteLocationUpdatedFromParent().x, pr
					.getAbsoluteLocationUpdatedFromParent().y, pr
					.getDimension().width, pr.getDimension().height);

			gc.fill(r2D);

			if (pr.getBorderThickness() > 0) {
				if (pr.getClicked() || clicked) {
					gc.setPaint(pr.getBorderColorSelected());
				} else {
					gc.setPaint(pr.getBorderColor());

				}
				gc.draw(r2D);
			}
		} else if (pr.getShape() == Shapes.LINE) {
			// A line has no fill and is drawn only when its border thickness is positive.
			if (pr.getBorderThickness() > 0) {
				if (pr.getClicked() || clicked) {
					gc.setPaint(pr.getBorderColorSelected());
				} else {
					gc.setPaint(pr.getBorderColor());

				}
				// line from the location to the location shifted by the dimension
				int x1 = pr.getAbsoluteLocationUpdatedFromParent().x;
				int y1 = pr.getAbsoluteLocationUpdatedFromParent().y;

				// The dimension acts as a signed offset: location (10, 20) with dimension (30, -5)
				// draws from (10, 20) to (40, 15).
				int x2 = x1 + pr.getDimension().width;
				int y2 = y1 + pr.getDimension().height;

				Line2D l2D = new Line2D.Double(x1, y1, x2, y2);
				gc.draw(l2D);
			}
		}

		// Text is drawn for any non-empty string, in the primitive's font and colour when these
		// are set, otherwise in the current font and paint.
		if (pr.getText() != null && !pr.getText().isEmpty()) {
			if (pr.getFont() != null) {
				gc.setFont(pr.getFont());
			}
			if (pr.getTextColor() != null) {
				gc.setPaint(pr.getTextColor());
			}

			// The text position is used as given, without adding the primitive's location, and is
			// the left end of the baseline for drawString.
			Point textLocation = new Point(pr.getTextPositionXY());

			gc.drawString(pr.getText(), textLocation.x, textLocation.y);
		}

	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The press point becomes the base for the first drag delta.
		last_x = e.getX();
		last_y = e.getY();

		boolean onBox = false;

		// Only top-level primitives are tested, using getAbsoluteLocation and their size; the
		// first one in iteration order that contains the point wins, even if a later one is drawn
		// over it.
		if (graphicsData != null) {
			Iterator<Primitive> it = graphicsData.iterator();
			while (it.hasNext()) {
				Primitive pr = it.next();
				Dimension dim = pr.getDimension();
				Point absLocation = pr.getAbsoluteLocation();

				Rectangle rect = new Rectangle(absLocation.x, absLocation.y,
						dim.width, dim.height);

				if (rect.contains(e.getX(), e.getY())) {
					// add new primitive only if it is not in the list already
					boolean bFound = false;
					// The equals scan keeps selPrimitive free of duplicates when the same
					// primitive is pressed more than once.
					for (Primitive p : selPrimitive) {
						if (p.equals(pr)) {
							bFound = true;
							break;
						}
					}

					if (!bFound) {
						selPrimitive.add(pr);
					}

					onBox = true;

					// Earlier selections stay clicked, so pressing another primitive adds to the
					// selection, and a following drag moves all of them.
					pr.setClicked(true);
					lastPrimitive = pr;
					break;
				}
			}

			// clear only when click outside of box
			if (!onBox) {
				// A press on empty space drops the whole selection, unmarks every top-level
				// primitive and starts a zero-size band anchored at the press point.
				lastPrimitive = null;

				selPrimitive.clear();

				it = graphicsData.iterator();
				while (it.hasNext()) {
					Primitive pr = it.next();
					pr.setClicked(false);
				}

				last_x = e.getX();

				band_x = last_x;
				band_y = last_y;
				rubberBand = new Rectangle(last_x, last_y, 0, 0);
				// Cleared so the outline from the previous gesture is not drawn again.
				lastRubberBand = null;
			}

			repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (graphicsData == null) {
			return;
		}

		boolean bCtrl = false;

		// Ctrl is found in the modifier text; while it is held, the selection made by the press is
		// kept as it is.
		String mods = MouseEvent.getMouseModifiersText(e.getModifiers());
		if (mods.indexOf("Ctrl") >= 0) {
			bCtrl = true;
		}
		// Without Ctrl, selected primitives that were not dragged are unmarked, except the one
		// pressed last; dragged ones only lose their dragged flag. Example: with A and B selected,
		// a press on B and release without moving unmarks A and keeps B.
		if (!bCtrl) {
			for (Primitive p : selPrimitive) {
				if (!(p.getDragged())) {
					if (!p.equals(lastPrimitive)) {
						p.setClicked(false);
					}
				} else {
					p.setDragged(false);
				}
			}
		}

		// process rubber band
		if (rubberBand != null) {
			// unselect all primitives - only those that will be in rubber band

			for (Primitive p : selPrimitive) {
				// Every earlier selection is unmarked, so the band alone decides the new one.
				p.setDragged(false);
				p.setClicked(false);
			}
			Iterator<Primitive> it = graphicsData.iterator();
			while (it.hasNext()) {
				Primitive pr = it.next();
				Dimension dim = pr.getDimension();
				Point absLocation = pr.getAbsoluteLocation();

				Rectangle rect = new Rectangle(absLocation.x, absLocation.y,
						dim.width, dim.height);
				// Any top-level primitive the band overlaps, even partly, is selected;
				// lastPrimitive ends as the last one found, which paint then draws on top.
				if (rect.intersects(rubberBand)) {
					selPrimitive.add(pr);
					pr.setClicked(true);
					lastPrimitive = pr;
				}
			}

			// Clearing the band ends the gesture, so paint stops outlining it.
			rubberBand = null;
		}

		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (graphicsData != null) {
			// Each clicked top-level primitive is moved by the pointer delta. For example, last
			// (100, 100) and event (105, 98) move it by (5, -2); this takes effect only if the
			// Point returned by getAbsoluteLocation is the one the primitive keeps.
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

		// Updated after the move so that the next delta is measured from here.
		last_x = (int) e.getX();
		last_y = (int) e.getY();

		if (rubberBand != null) {
			// The band spans from the anchor to the pointer in any direction; anchor (50, 50) and
			// pointer (40, 70) give x 40, y 50, width 11, height 21, where the +1 counts both end
			// pixels.
			rubberBand.setBounds(Math.min(band_x, last_x),
					Math.min(band_y, last_y), Math.abs(last_x - band_x) + 1,
					Math.abs(last_y - band_y) + 1);
		}

		repaint();

	}

	@Override
	public void mouseMoved(MouseEvent e) {

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Writes sDate into the technical field, but only when that field was supplied.
		if (textStartPTPS != null) {
			textStartPTPS.setText(sDate);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	/**
	 * Values below 0.1, negatives included, get four decimals and all others two, so 0.05 gives
	 * 0.0500 and 3.14159 gives 3.14, using the default locale's decimal mark.
	 */
	private String roundDouble(Double d) {
		if (d < 0.1) {
			return String.format("%.4f", d);
		}
		return String.format("%.2f", d);
	}
}
