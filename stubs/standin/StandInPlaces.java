// Stand-in for the map data of the native search engines (TortafenKWN, Citus NDB): the places of places.txt.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StandInPlaces {
	public static class Place {
		public String name, branch, address, phone;
		public double lon, lat;
		public int citycode, category;

		public String fullName() {
			return branch.length() == 0 ? name : name + branch;
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			places = new ArrayList<Place>();
			File file = new File(System.getProperty("user.dir"), "stubs/standin/places.txt");
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (line.startsWith("#") || line.trim().length() == 0)
						continue;
					String[] f = line.split("\t", -1);
					Place p = new Place();
					p.name = f[0];
					p.branch = f[1];
					p.address = f[2];
					p.phone = f[3];
					p.lon = Double.parseDouble(f[4]);
					p.lat = Double.parseDouble(f[5]);
					p.citycode = Integer.parseInt(f[6]);
					p.category = Integer.parseInt(f[7]);
					places.add(p);
				}
			} catch (Exception e) {
				throw new IllegalStateException("stand-in place data " + file + " unreadable", e);
			}
		}
		return places;
	}

	/** Places whose name and branch contain every blank-separated word of keyword. */
	public static List<Place> find(String keyword) {
		List<Place> found = new ArrayList<Place>();
		String[] words = keyword == null ? new String[0] : keyword.trim().split("\\s+");
		for (Place p : all()) {
			String text = p.fullName();
			boolean match = true;
			for (String w : words)
				if (w.length() > 0 && !text.contains(w))
					match = false;
			if (match && keyword != null && keyword.trim().length() > 0)
				found.add(p);
		}
		return found;
	}

	public static List<Place> findByPhone(String phone) {
		List<Place> found = new ArrayList<Place>();
		String digits = phone.replaceAll("\\D", "");
		for (Place p : all())
			if (digits.length() > 0 && p.phone.replaceAll("\\D", "").contains(digits))
				found.add(p);
		return found;
	}

	/** The place nearest to the point, if one lies within maxMetres, else null. */
	public static Place nearest(double lon, double lat, double maxMetres) {
		Place best = null;
		double bestDist = maxMetres;
		for (Place p : all()) {
			double d = StandInRoute.distance(lon, lat, p.lon, p.lat);
			if (d <= bestDist) {
				bestDist = d;
				best = p;
			}
		}
		return best;
	}
}
