/*
 * Keeps an ordered list of Primitive children together with a parent and an absolute location for
 * one node of a drawing tree.
 */
package graph;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

public class Container {
	
	private ArrayList<Primitive>		children = new ArrayList<Primitive>();
	protected Primitive 				parent = null;
	protected Point 					absoluteLocation = new Point(0,0);


	public void add(Primitive primitive) {
		children.add(primitive);
	}

	public void remove(Primitive primitive) {
		// Removes only the first child equal to the argument; a missing child is ignored.
		children.remove(primitive);
	}
	
	/**
	 * Replaces the list instead of clearing it, so iterators already handed out keep walking the
	 * old children; parent and location are reset as well.
	 */
	public void removeAll() {
		children = new ArrayList<Primitive>();
		parent = null;
		absoluteLocation = new Point(0,0);
	}
	
	public boolean exists(Primitive primitive) {
		return children.contains(primitive);
	}
	
	public Iterator<Primitive> iterator() {
		return children.iterator();
	}

	public Point getAbsoluteLocation() {
		return absoluteLocation;
	}

	protected void setAbsoluteLocation(Point location) {
		this.absoluteLocation = location;
	}
	
}
