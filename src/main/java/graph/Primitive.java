/*
 * Holds the visual attributes of one graph element: its shape, size, colors, gradient, border,
 * text, font and transparency, plus a location relative to a parent element from which an absolute
 * location is derived. An element is built either directly from a shape, a parent and a point, or
 * from textual name/value properties that processProperty parses into these fields, with
 * parseNumbers turning parenthesized tuples into integers. Each construction path that sets a
 * location also computes absoluteLocation by offsetting the parent's absolute location, and
 * getAbsoluteLocationUpdatedFromParent redoes that computation on demand. The remaining members
 * are plain accessors, click and drag flags, and two opaque source references.
 */
package graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Primitive extends Container {
	
	/**
	 * Arbitrary object stored and returned as-is; nothing in this class reads it, and the same
	 * holds for sourceObjectContainer.
	 */
	private Object sourceObject = null;

	private Object sourceObjectContainer = null;

	/**
	 * Stays null until a constructor, setShape or a 'Shape' property sets it; the property
	 * constructors reject a null shape.
	 */
	private Shapes shape = null;
	/**
	 * Offset from the parent's absolute location; it starts at (0, 0), so it becomes null only
	 * through an empty 'Location' property.
	 */
	private Point relativeLocation = new Point(0, 0);
	private Dimension dimension = new Dimension(10, 10);
	private Dimension arcDimension = new Dimension(3, 3);

	private Image imageBackground = null;

	private Color backgroundColor = Color.WHITE;

	private Point gradientStartXY = new Point(0, 0);
	/**
	 * Unlike the background, the gradient colors default to null, so they have a color only after
	 * a setter or property supplies one.
	 */
	private Color gradientStartColor = null;
	private Point gradientEndXY = new Point(10, 10);
	private Color gradientEndColor = null;

	private int borderThickness = 1;
	private Color borderColor = Color.BLACK;

	private Color borderColorSelected = Color.BLACK;

	private String text = "";
	private Point textPositionXY = new Point(0, 0);
	private Color textColor = Color.BLACK;

	private Font font = null;

	/**
	 * Boxed 1.0 by default; setTransparency can store null here.
	 */
	private Float transparency = new Float(1);
	
	/**
	 * Interaction flags that change only through their setters; nothing in this class reads them.
	 */
	private boolean clicked = false;
	private boolean dragged = false;

	public Primitive() {
		
	}

	/**
	 * Sets absoluteLocation to the parent's absolute location shifted by location, e.g. a parent
	 * at (100, 50) and a location of (5, 7) give (105, 57). With no parent, or a parent with no
	 * absolute location, absoluteLocation is the very same Point object as relativeLocation, so a
	 * change to one shows in the other.
	 */
	public Primitive(Shapes value, Primitive parent, Point location) {
		clicked = false;
		shape = value;
		this.parent = parent;
		this.relativeLocation = location;

		if (parent != null) {
			Point parentAbsLocation = parent.getAbsoluteLocation();
			if (parentAbsLocation != null) {
				// The parent's point is copied before translating so that the parent's own
				// location is not moved.
				absoluteLocation = new Point(parentAbsLocation);
				absoluteLocation.translate(location.x, location.y);
			}
			else {
				absoluteLocation = this.relativeLocation;
			}
		}
		else {
			absoluteLocation = this.relativeLocation;
		}
	}

	/**
	 * Reads entries of the form name,value split at the first comma, so 'Location,(5, 7)' gives
	 * the name 'Location' and the value '(5, 7)'. Names are not trimmed, names processProperty
	 * does not know are ignored, and an entry with no comma throws.
	 */
	public Primitive(ArrayList<String> properties, Primitive parent)
			throws Exception {
		clicked = false;
		// The parent is assigned before any property is applied so that a 'Location' entry can be
		// offset from the parent's absolute location.
		this.parent = parent;
		if (properties != null) {
			for (String property : properties) {
				int sepInd = property.indexOf(",");
				if (sepInd != -1) {
					String value = property.substring(sepInd + 1);
					value = value.trim();
					property = property.substring(0, sepInd);
					processProperty(property, value);
				} else {
					throw new Exception("Wrong properties format");
				}
			}
		}
		// Shape, relative location and parent must all be non-null once the properties are
		// applied, otherwise construction fails with an Exception.
		if (getShape() == null || getRelativeLocation() == null
				|| getParent() == null) {
			throw new Exception(
					"The properties 'shape', 'parent' and 'location' must be provided!");
		}
	}

	/**
	 * Works like the list form but takes names and values from a map, visited in the map's
	 * iteration order; each value must be non-null because it is trimmed.
	 */
	public Primitive(Map<String, String> properties, Primitive parent)
			throws Exception {
		clicked = false;
		this.parent = parent;

		if (properties != null) {
			Set<String> keys = properties.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String property = it.next();
				String value = properties.get(property);
				value = value.trim();
				processProperty(property, value);
			}
		}
		if (getShape() == null || getRelativeLocation() == null
				|| getParent() == null) {
			throw new Exception(
					"The properties 'shape', 'parent' and 'location' must be provided!");
		}
	}

	public void setImageBackground(Image value) {
		imageBackground = value;
	}

	public Image getImageBackground() {
		return imageBackground;
	}

	public void setBackgroundColor(Color value) {
		backgroundColor = value;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setText(String value) {
		text = value;
	}

	public String getText() {
		return text;
	}

	public void setTextPositionXY(Point value) {
		textPositionXY = value;
	}

	public Point getTextPositionXY() {
		return textPositionXY;
	}

	public void setTextColor(Color value) {
		textColor = value;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setBorderThickness(int value) {
		borderThickness = value;
	}

	public int getBorderThickness() {
		return borderThickness;
	}

	public void setBorderColor(Color value) {
		borderColor = value;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColorSelected(Color value) {
		borderColorSelected = value;
	}

	public Color getBorderColorSelected() {
		return borderColorSelected;
	}

	public void setDimension(Dimension value) {
		dimension = value;
	}

	public Dimension getDimension() {
		return dimension;
	}

	public void setShape(Shapes value) {
		shape = value;
	}

	public Shapes getShape() {
		return shape;
	}

	public Point getRelativeLocation() {
		return relativeLocation;
	}

	public void setArcDimension(Dimension value) {
		arcDimension = value;
	}

	public Dimension getArcDimension() {
		return arcDimension;
	}

	public void setGradientStartXY(Point value) {
		gradientStartXY = value;
	}

	public Point getGradientStartXY() {
		return gradientStartXY;
	}

	public void setGradientStartColor(Color value) {
		gradientStartColor = value;
	}

	public Color getGradientStartColor() {
		return gradientStartColor;
	}

	public void setGradientEndXY(Point value) {
		gradientEndXY = value;
	}

	public Point getGradientEndXY() {
		return gradientEndXY;
	}

	public void setGradientEndColor(Color value) {
		gradientEndColor = value;
	}

	public Color getGradientEndColor() {
		return gradientEndColor;
	}

	public void setTransparency(Float value) {
		transparency = value;
	}

	public Float getTransparency() {
		return transparency;
	}

	public void setFont(Font value) {
		font = value;
	}

	public Font getFont() {
		return font;
	}

	public Primitive getParent() {
		return parent;
	}
	
	public void setClicked(boolean value){
		clicked = value;
	}
	
	public boolean getClicked(){
		return clicked;
	}
	
	public void setDragged(boolean value){
		dragged = value;
	}
	
	public boolean getDragged(){
		return dragged;
	}

	/**
	 * Parses a tuple such as '(255, 0, 10)' into [255, 0, 10] by stripping the parentheses,
	 * splitting on commas and trimming each token. Returns null when the count differs from
	 * howMany, e.g. '(1, 2)' with howMany 3, and for any text without surrounding parentheses,
	 * which yields no numbers; a token that is not an integer throws NumberFormatException.
	 */
	private ArrayList<Integer> parseNumbers(String sNumbers, int howMany) {
		ArrayList<Integer> iColor = new ArrayList<Integer>();
		if (sNumbers.startsWith("(") && sNumbers.endsWith(")")) {
			sNumbers = sNumbers.substring(1, sNumbers.length() - 1);
			String[] tokens = sNumbers.split(",");
			for (int k = 0; k < tokens.length; k++) {
				String num = tokens[k];
				num = num.trim();
				iColor.add(Integer.parseInt(num));
			}
		}
		if (iColor.size() != howMany) {
			return null;
		}

		return iColor;
	}

	/**
	 * Applies one named property to its field; names must match exactly, case included, and
	 * unknown names do nothing. For most properties an empty value sets the field to null, while a
	 * tuple that parseNumbers rejects leaves the field unchanged; 'BorderThickness' instead falls
	 * back to 1 when empty.
	 */
	private void processProperty(String property, String value) {

		// A shape name other than the five listed leaves the current shape unchanged.
		if (property.equals("Shape")) {
			if (value.isEmpty()) {
				shape = null;
			} else if (value.equals("BOX")) {
				shape = Shapes.BOX;
			} else if (value.equals("RECTANGLE")) {
				shape = Shapes.RECTANGLE;
			} else if (value.equals("ELLIPSE")) {
				shape = Shapes.ELLIPSE;
			} else if (value.equals("ROUND_RECTANGLE")) {
				shape = Shapes.ROUND_RECTANGLE;
			} else if (value.equals("LINE")) {
				shape = Shapes.LINE;
			}
		} else if (property.equals("Location")) {
			if (value.isEmpty()) {
				relativeLocation = null;
				// Clearing the location clears the absolute location as well, so the two stay
				// consistent.
				absoluteLocation = null;
			} else {
				ArrayList<Integer> loc = parseNumbers(value, 2);
				if (loc != null) {
					// The absolute location is derived here exactly as in the shape constructor,
					// using the parent assigned before the properties were applied.
					Point location = new Point(loc.get(0), loc.get(1));
					relativeLocation = location;
					if (parent != null) {
						Point parentAbsLocation = parent
								.getAbsoluteLocation();
						if (parentAbsLocation != null) {
							absoluteLocation = new Point(parentAbsLocation);
							absoluteLocation.translate(location.x, location.y);
						}
						else {
							absoluteLocation = this.relativeLocation;
						}
					}
					else {
						absoluteLocation = this.relativeLocation;
					}
				}
			}

		} else if (property.equals("Dimension")) {
			if (value.isEmpty()) {
				dimension = null;
			} else {
				ArrayList<Integer> dim = parseNumbers(value, 2);
				if (dim != null) {
					dimension = new Dimension(dim.get(0), dim.get(1));
				}
			}

		} else if (property.equals("ShapeArcDimension")) {
			if (value.isEmpty()) {
				arcDimension = null;
			} else {
				ArrayList<Integer> dim = parseNumbers(value, 2);
				if (dim != null) {
					arcDimension = new Dimension(dim.get(0), dim.get(1));

				}
			}

		} else if (property.equals("BackgroundColor")) {
			if (value.isEmpty()) {
				backgroundColor = null;
			} else {
				ArrayList<Integer> col = parseNumbers(value, 3);
				if (col != null) {
					// java.awt.Color throws IllegalArgumentException when a component lies outside
					// 0 to 255, and the same applies to every color property below.
					backgroundColor = new Color(col.get(0), col.get(1),
							col.get(2));
				}
			}

		} else if (property.equals("GradientStartColor")) {

			if (value.isEmpty()) {
				gradientStartColor = null;
			} else {
				ArrayList<Integer> col = parseNumbers(value, 3);
				if (col != null) {
					gradientStartColor = new Color(col.get(0), col.get(1),
							col.get(2));
				}
			}
		} else if (property.equals("GradientEndColor")) {

			if (value.isEmpty()) {
				gradientEndColor = null;
			} else {
				ArrayList<Integer> col = parseNumbers(value, 3);
				if (col != null) {
					gradientEndColor = new Color(col.get(0), col.get(1),
							col.get(2));
				}
			}
		} else if (property.equals("GradientStartXY")) {

			if (value.isEmpty()) {
				gradientStartXY = null;
			} else {
				ArrayList<Integer> loc = parseNumbers(value, 2);
				if (loc != null) {
					gradientStartXY = new Point(loc.get(0), loc.get(1));
				}
			}
		} else if (property.equals("GradientEndXY")) {

			if (value.isEmpty()) {
				gradientEndXY = null;
			} else {
				ArrayList<Integer> loc = parseNumbers(value, 2);
				if (loc != null) {
					gradientEndXY = new Point(loc.get(0), loc.get(1));
				}
			}
		} else if (property.equals("BorderColor")) {
			if (value.isEmpty()) {
				borderColor = null;
			} else {
				ArrayList<Integer> col = parseNumbers(value, 3);
				if (col != null) {
					borderColor = new Color(col.get(0), col.get(1), col.get(2));
				}
			}
		} else if (property.equals("BorderColorSelected")) {
			if (value.isEmpty()) {
				borderColorSelected = null;
			} else {
				ArrayList<Integer> col = parseNumbers(value, 3);
				if (col != null) {
					borderColorSelected = new Color(col.get(0), col.get(1),
							col.get(2));
				}
			}
		} else if (property.equals("BorderThickness")) {
			if (value.isEmpty()) {
				borderThickness = 1;
			} else {
				// A non-numeric value throws NumberFormatException.
				borderThickness = Integer.parseInt(value);
			}

		} else if (property.equals("Text")) {
			// The value arrives already trimmed by the caller, so an empty value gives empty text
			// rather than null.
			text = value;
		} else if (property.equals("TextPositionXY")) {
			if (value.isEmpty()) {
				textPositionXY = null;
			} else {
				ArrayList<Integer> loc = parseNumbers(value, 2);
				if (loc != null) {
					textPositionXY = new Point(loc.get(0), loc.get(1));
				}
			}
		} else if (property.equals("TextColor")) {
			if (value.isEmpty()) {
				textColor = null;
			} else {
				ArrayList<Integer> col = parseNumbers(value, 3);
				if (col != null) {
					textColor = new Color(col.get(0), col.get(1), col.get(2));
				}
			}
		}

	}

	/**
	 * Recomputes and stores absoluteLocation from the parent's absolute location as it is at call
	 * time, instead of returning the stored value. Without a parent, or when the parent has no
	 * absolute location, it returns the relativeLocation object itself.
	 */
	public Point getAbsoluteLocationUpdatedFromParent() {
		if (parent != null) {
			Point parentAbsLocation = parent.getAbsoluteLocation();
			if (parentAbsLocation != null) {
				absoluteLocation = new Point(parentAbsLocation);
				absoluteLocation.translate(relativeLocation.x, relativeLocation.y);
			}
			else {
				absoluteLocation = this.relativeLocation;
			}
		}
		else {
			absoluteLocation = this.relativeLocation;
		}
		return absoluteLocation;
	}

	public Object getSourceObject() {
		return sourceObject;
	}

	public void setSourceObject(Object sourceObject) {
		this.sourceObject = sourceObject;
	}

	public Object getSourceObjectContainer() {
		return sourceObjectContainer;
	}

	public void setSourceObjectContainer(Object sourceObjectContainer) {
		this.sourceObjectContainer = sourceObjectContainer;
	}
}
