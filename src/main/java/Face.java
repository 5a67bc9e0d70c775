/**
 * One flat face over the given vertices, with its unit normal.
 */
public class Face {
	public int vn;		// number of vertices
	public Vertex[] v;
	public double nx, ny, nz;	// unit normal, set by setFaceNormal

	public Face(Vertex v0, Vertex v1, Vertex v2, Vertex v3) {
		v = new Vertex[] { v0, v1, v2, v3 };
		vn = v.length;
	}

	// Normal from the two edges at vertex 1; it points to the viewer when the vertices run
	// clockwise on the screen, as blocks and moving boards are built.
	public void setFaceNormal() {
		double ax = v[0].rx - v[1].rx, ay = v[0].ry - v[1].ry, az = v[0].rz - v[1].rz;
		double bx = v[2].rx - v[1].rx, by = v[2].ry - v[1].ry, bz = v[2].rz - v[1].rz;
		nx = ay * bz - az * by;
		ny = az * bx - ax * bz;
		nz = ax * by - ay * bx;
		double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
		nx /= len;
		ny /= len;
		nz /= len;
	}
}
