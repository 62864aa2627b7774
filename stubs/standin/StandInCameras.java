// Stand-in for the speed camera data of the native map engine (nuro): the cameras of cameras.txt.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StandInCameras {
	/** A camera counts as on the route within this many metres of it. */
	public static final double ON_ROUTE_METRES = 30;
	private static List<double[]> cameras;

	/** {longitude, latitude, speed limit} of every camera. */
	public static synchronized List<double[]> all() {
		if (cameras == null) {
			cameras = new ArrayList<double[]>();
			File file = new File(System.getProperty("user.dir"), "stubs/standin/cameras.txt");
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					if (line.startsWith("#") || line.trim().length() == 0)
						continue;
					String[] f = line.split("\t");
					cameras.add(new double[] { Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2]) });
				}
			} catch (Exception e) {
				throw new IllegalStateException("stand-in camera data " + file + " unreadable", e);
			}
		}
		return cameras;
	}

	/** {distance ahead in metres, speed limit} of the nearest camera on the route ahead within range, else null. */
	public static double[] ahead(StandInRoute route, double passed, double range) {
		double[] found = null;
		for (double[] camera : all()) {
			double along = route.progress(camera[0], camera[1]);
			double[] p = route.pointAt(along);
			double ahead = along - passed;
			if (StandInRoute.distance(camera[0], camera[1], p[0], p[1]) <= ON_ROUTE_METRES && ahead > 0 && ahead <= range
					&& (found == null || ahead < found[0]))
				found = new double[] { ahead, camera[2] };
		}
		return found;
	}
}
