/*
 * Declares a subclass of Container with no members of its own, so it behaves exactly as Container.
 */
package graph;

public class GraphicsData extends Container {
}
