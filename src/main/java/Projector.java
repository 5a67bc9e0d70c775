/**
 * Perspective projection of the world (y up) onto the stage. The eye and the view angles are
 * shared by every instance; each instance keeps the result of its last displayPos.
 */
public class Projector {
	public static double eyeX, eyeY, eyeZ;
	public static double eyeLen;	// distance from the eye to the screen
	// alpha turns the view about the y axis, beta is the angle between the view and the y axis,
	// gamma turns the screen about the view; 0, 90 and 0 degrees look level along -z.
	public static double alpha, beta, gamma;
	private static double fx, fy, fz, rx, ry, rz, ux, uy, uz;	// forward, right, up

	public int dcx, dcy;	// screen offsets from the stage centre, dcy growing downward
	public double ppr;		// eyeLen / depth

	public static void setScrn() {
		fx = -Math.sin(beta) * Math.sin(alpha);
		fy = Math.cos(beta);
		fz = -Math.sin(beta) * Math.cos(alpha);
		double r0x = Math.cos(alpha), r0z = -Math.sin(alpha);
		// up = right x forward, before turning both by gamma
		double u0x = -r0z * fy, u0y = r0z * fx - r0x * fz, u0z = r0x * fy;
		double c = Math.cos(gamma), s = Math.sin(gamma);
		rx = r0x * c + u0x * s;
		ry = u0y * s;
		rz = r0z * c + u0z * s;
		ux = -r0x * s + u0x * c;
		uy = u0y * c;
		uz = -r0z * s + u0z * c;
	}

	// Returns false when the point is not in front of the eye.
	public boolean displayPos(double x, double y, double z) {
		double dx = x - eyeX, dy = y - eyeY, dz = z - eyeZ;
		double depth = dx * fx + dy * fy + dz * fz;
		if (depth <= 0) return false;
		ppr = eyeLen / depth;
		dcx = (int) Math.round((dx * rx + dy * ry + dz * rz) * ppr);
		dcy = (int) Math.round(-(dx * ux + dy * uy + dz * uz) * ppr);
		return true;
	}
}
