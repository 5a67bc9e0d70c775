/**
 * A point of a block or a moving board in world coordinates (y up).
 */
public class Vertex {
	public double rx, ry, rz;
}
