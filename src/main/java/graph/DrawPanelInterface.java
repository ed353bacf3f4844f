/*
 * Repaint hook through which panels refresh their data or draw onto the given context.
 */
package graph;

import java.awt.Graphics2D;

public interface DrawPanelInterface {

	public void recalcGraphData(Graphics2D g);
}
