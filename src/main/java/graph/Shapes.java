/*
 * Five distinct Shapes instances act as tags that drawPrimitive compares by reference.
 */
package graph;

// figuras permitidas
public class Shapes 
{
	public static Shapes BOX = new Shapes();
	public static Shapes RECTANGLE = new Shapes();
	public static Shapes ELLIPSE = new Shapes();
	public static Shapes ROUND_RECTANGLE = new Shapes();
	public static Shapes LINE = new Shapes();
}
