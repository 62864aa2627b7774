// Stand-in for the route planning and guidance of the native engines (nuro, Citus): a route along the stops handed in.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Each leg from one stop to the next runs first east or west, then north or south, so a leg has
 * at most one turn. Vertices are {longitude, latitude} in degrees, distances in metres.
 */
public class StandInRoute {
	public static final int STRAIGHT = 0, RIGHT = 2, LEFT = 6, PASS = 30, GOAL = 31;

	public final List<double[]> vertices = new ArrayList<double[]>();
	/** What happens at each vertex: a turn, a pass point or the goal (STRAIGHT at the start). */
	public final List<Integer> actions = new ArrayList<Integer>();
	/** Name of the road from vertex i to vertex i + 1. */
	public final List<String> roads = new ArrayList<String>();
	private final List<Double> cumulative = new ArrayList<Double>();

	public static StandInRoute plan(List<double[]> stops) {
		return plan(stops, new ArrayList<double[]>());
	}

	/**
	 * A route through the stops that keeps AVOID_METRES from every avoided point: each leg takes the
	 * first of its ways (east/west first, north/south first, or a jog aside) that does; null if a
	 * leg has none.
	 */
	public static StandInRoute plan(List<double[]> stops, List<double[]> avoided) {
		StandInRoute route = new StandInRoute();
		route.vertices.add(stops.get(0));
		route.actions.add(STRAIGHT);
		for (int k = 1; k < stops.size(); k++) {
			double[] a = route.vertices.get(route.vertices.size() - 1);
			double[] b = stops.get(k);
			double[][] corners = null;
			for (double[][] way : ways(a, b))
				if (corners == null && clear(a, way, b, avoided))
					corners = way;
			if (corners == null)
				return null;
			for (double[] corner : corners)
				if (distance(a[0], a[1], corner[0], corner[1]) > 1 && distance(corner[0], corner[1], b[0], b[1]) > 1) {
					route.vertices.add(corner);
					route.actions.add(STRAIGHT);
				}
			route.vertices.add(b);
			route.actions.add(k == stops.size() - 1 ? GOAL : PASS);
		}
		double sum = 0;
		route.cumulative.add(0.0);
		for (int i = 1; i < route.vertices.size(); i++) {
			double[] p = route.vertices.get(i - 1), q = route.vertices.get(i);
			sum += distance(p[0], p[1], q[0], q[1]);
			route.cumulative.add(sum);
			route.roads.add(roadName(p, q));
			if (route.actions.get(i) == STRAIGHT && i + 1 < route.vertices.size()) {
				double[] r = route.vertices.get(i + 1);
				double cross = (q[0] - p[0]) * (r[1] - q[1]) - (q[1] - p[1]) * (r[0] - q[0]);
				route.actions.set(i, cross > 0 ? LEFT : RIGHT);
			}
		}
		return route;
	}

	public static final double AVOID_METRES = 100, JOG_DEGREES = 0.005;

	/** The corners of each way from a to b: the two L-shaped ones, then jogs aside by JOG_DEGREES. */
	private static List<double[][]> ways(double[] a, double[] b) {
		List<double[][]> ways = new ArrayList<double[][]>();
		ways.add(new double[][] { { b[0], a[1] } });
		ways.add(new double[][] { { a[0], b[1] } });
		for (double jog : new double[] { JOG_DEGREES, -JOG_DEGREES }) {
			ways.add(new double[][] { { a[0], a[1] + jog }, { b[0], a[1] + jog } });
			ways.add(new double[][] { { a[0] + jog, a[1] }, { a[0] + jog, b[1] } });
		}
		return ways;
	}

	private static boolean clear(double[] a, double[][] corners, double[] b, List<double[]> avoided) {
		List<double[]> line = new ArrayList<double[]>();
		line.add(a);
		for (double[] corner : corners)
			line.add(corner);
		line.add(b);
		for (double[] point : avoided)
			for (int i = 1; i < line.size(); i++)
				if (distance(point[0], point[1], line.get(i - 1), line.get(i)) < AVOID_METRES)
					return false;
		return true;
	}

	/** Distance in metres from the point to the segment p-q. */
	private static double distance(double lon, double lat, double[] p, double[] q) {
		double cos = Math.cos(Math.toRadians(lat));
		double dx = (q[0] - p[0]) * cos, dy = q[1] - p[1];
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (((lon - p[0]) * cos) * dx + (lat - p[1]) * dy) / len2));
		return distance(lon, lat, p[0] + t * (q[0] - p[0]), p[1] + t * (q[1] - p[1]));
	}

	private static String roadName(double[] p, double[] q) {
		if (Math.abs(q[0] - p[0]) >= Math.abs(q[1] - p[1]))
			return q[0] > p[0] ? "東向道路" : "西向道路";
		return q[1] > p[1] ? "北向道路" : "南向道路";
	}

	public double length() {
		return cumulative.get(cumulative.size() - 1);
	}

	/** Distance along the route from the start to vertex i. */
	public double distanceTo(int i) {
		return cumulative.get(i);
	}

	/** Distance along the route to the point of the route nearest to the given position. */
	public double progress(double lon, double lat) {
		double best = Double.MAX_VALUE, along = 0;
		double cos = Math.cos(Math.toRadians(lat));
		for (int i = 1; i < vertices.size(); i++) {
			double[] p = vertices.get(i - 1), q = vertices.get(i);
			double dx = (q[0] - p[0]) * cos, dy = q[1] - p[1];
			double len2 = dx * dx + dy * dy;
			double t = len2 == 0 ? 0 : (((lon - p[0]) * cos) * dx + (lat - p[1]) * dy) / len2;
			t = Math.max(0, Math.min(1, t));
			double px = p[0] + t * (q[0] - p[0]), py = p[1] + t * (q[1] - p[1]);
			double d = distance(lon, lat, px, py);
			if (d < best) {
				best = d;
				along = cumulative.get(i - 1) + t * (cumulative.get(i) - cumulative.get(i - 1));
			}
		}
		return along;
	}

	/** The point {longitude, latitude} at the given distance along the route. */
	public double[] pointAt(double along) {
		for (int i = 1; i < vertices.size(); i++) {
			double from = cumulative.get(i - 1), to = cumulative.get(i);
			if (along <= to || i == vertices.size() - 1) {
				double t = to == from ? 0 : Math.max(0, Math.min(1, (along - from) / (to - from)));
				double[] p = vertices.get(i - 1), q = vertices.get(i);
				return new double[] { p[0] + t * (q[0] - p[0]), p[1] + t * (q[1] - p[1]) };
			}
		}
		return vertices.get(0);
	}

	/** Index of the first vertex still ahead after the given distance along the route. */
	public int nextVertex(double passed) {
		for (int i = 1; i < vertices.size(); i++)
			if (cumulative.get(i) > passed + 1)
				return i;
		return vertices.size() - 1;
	}

	/** Great-circle distance in metres. */
	public static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
