// Stand-in for libnuro.so, the native map and route engine behind com.tortafen.navi.jni.NaviJniLib.
package com.tortafen.shadows;

import com.tortafen.navi.jni.RoutingPoiListNode;
import com.tortafen.navi.jni.StrDrawInfo;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import standin.StandInCameras;
import standin.StandInPlaces;
import standin.StandInPlaces.Place;
import standin.StandInRoute;

/**
 * Keeps the route points the app sets, plans a StandInRoute through them, clear of the points passed
 * to avoid, on CM_SET_ROUTE_START and reports through NaviJniLib's callbacks as the engine does: the
 * route state, and on every GPS fix while routing the next turn, the remaining distance and time and
 * a speed camera ahead on the route. Coordinates cross as
 * 1/100000 degree.
 */
@Implements(className = "com.tortafen.navi.jni.NaviJniLib")
public class ShadowNaviJniLib {
	private static final String LIB = "com.tortafen.navi.jni.NaviJniLib";
	private static final int ROUTE_START = 1, ROUTE_OK = 2, ROUTE_FAIL = 3, ROUTE_PASS = 5, ROUTE_ARRIVED = 6, ROUTE_STOP = 7;
	private static final double ARRIVE_METRES = 30, SPEED_KMH = 40, CAMERA_WARN_METRES = 500;

	private static final TreeMap<Integer, double[]> points = new TreeMap<Integer, double[]>();
	/** Points the route must keep clear of (the app's detour points). */
	private static final List<double[]> avoided = new ArrayList<double[]>();
	private static StandInRoute route;
	private static int passedStops;
	private static double carLon, carLat, carSpeed, centerLon = 121.517055, centerLat = 25.047675;
	private static int width = 480, height = 800, scale = 5, routeMethod, simSpeed = 6;
	private static Thread simulator;
	private static volatile boolean simPaused;

	private static double metresPerPixel() {
		return 2 << scale;
	}

	private static void callback(String name, Class<?>[] types, Object... args) {
		try {
			Method m = Class.forName(LIB).getDeclaredMethod(name, types);
			m.setAccessible(true);
			m.invoke(null, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void routeState(int state) {
		callback("UIGetRouteState", new Class<?>[] { int.class }, state);
	}

	private static double field(Object o, String name) {
		try {
			return ((Number) o.getClass().getField(name).get(o)).doubleValue();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object newNode(String className, int count) {
		try {
			return Array.newInstance(Class.forName(className), count);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Object o, String name, Object value) {
		try {
			o.getClass().getField(name).set(o, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Resetter
	public static void reset() {
		stopSimulator();
		points.clear();
		avoided.clear();
		route = null;
		passedStops = 0;
		simSpeed = 6;
		carLon = carLat = carSpeed = 0;
		centerLon = 121.517055;
		centerLat = 25.047675;
		scale = 5;
	}

	@Implementation protected static int NaviInit(String AppDir, int maxWidth, int maxHeight) { width = maxWidth; height = maxHeight; return 1; }
	@Implementation protected static int NaviInit2() { return 1; }
	@Implementation protected static void OpenLog(boolean open) { }
	@Implementation protected static int SetKernalConst(long kforce, long isHD) { return 1; }
	@Implementation protected static int DragHandle(boolean isDragging) { return 1; }
	@Implementation protected static int SetShowIconConst(int iType, boolean showIcon, long ix, long iy) { return 1; }
	@Implementation protected static int SetToTargetLine(int iType, int x, int y, byte direction, boolean IsAlead) { return 1; }
	@Implementation protected static int SetPoiDisplay(String SvgIconFullName) { return 1; }
	/** A tap picks the place nearest to it within this many pixels and reports it as the engine's POI information. */
	private static final int SELECT_PIXELS = 20;

	@Implementation
	protected static int GetSelectPoiInfo(long nX, long nY) {
		long[] at = ConvertCoor(nX, nY);
		Place p = StandInPlaces.nearest(at[0] / 100000.0, at[1] / 100000.0, SELECT_PIXELS * metresPerPixel());
		if (p == null)
			return 0;
		callback("UIGetPoiInformation", new Class<?>[] { String.class, String.class, String.class, long.class, long.class },
				p.fullName(), p.phone, p.address, Math.round(p.lon * 100000), Math.round(p.lat * 100000));
		return 1;
	}
	// no icon art here: a 1x1 icon whose one pixel is its transparent key colour (width, height, key, pixels)
	@Implementation protected static short[] GetPoiIcon(String SvgIconFullName) { return new short[] { 1, 1, 0, 0 }; }
	@Implementation protected static int GetSuitLevel(int p0, int p1, int p2, int p3) { return scale; }
	@Implementation protected static int SetShow3DModel(boolean show) { return 1; }
	@Implementation
	protected static int SetCallMsg2(int CallBackCode, int value, int notifycode) {
		if (CallBackCode == 5) // CM2_SET_SCALE
			scale = value;
		else if (CallBackCode == 2) // CM2_SET_SIMSPEED
			simSpeed = value;
		return 1;
	}

	/**
	 * Simulated drive: once a second the car moves along the route by the simulation speed (speed
	 * index x 10 km/h) and guidance is reported as for a GPS fix, until the goal or a stop.
	 */
	private static synchronized void startSimulator() {
		stopSimulator();
		simPaused = false;
		final StandInRoute simRoute = route;
		simulator = new Thread("StandInSimulator") {
			public void run() {
				double along = 0;
				while (!isInterrupted() && route == simRoute && along <= simRoute.length()) {
					if (!simPaused) {
						along += simSpeed * 10 / 3.6;
						double[] p = simRoute.pointAt(Math.min(along, simRoute.length()));
						synchronized (ShadowNaviJniLib.class) {
							carLon = p[0];
							carLat = p[1];
							carSpeed = simSpeed * 10;
							if (route == simRoute)
								guide();
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		simulator.setDaemon(true);
		simulator.start();
	}

	private static synchronized void stopSimulator() {
		if (simulator != null) {
			simulator.interrupt();
			simulator = null;
		}
	}
	@Implementation protected static boolean ShilftNaviThread(byte ShilftNum) { return true; }
	@Implementation protected static boolean TMCRoute(long p0) { return route != null; }
	@Implementation protected static int GetScale() { return scale; }
	@Implementation protected static int Test() { return 0; }
	@Implementation protected static int Test3D() { return 0; }
	@Implementation protected static short[] GetTTSBuffer(char[] text) { return new short[0]; }
	@Implementation protected static boolean IsNavigation() { return route != null; }
	@Implementation protected static void SetRouteMethod(int iMethod) { routeMethod = iMethod; }
	@Implementation protected static int ReSize(int sizeX, int sizeY) { width = sizeX; height = sizeY; frame(); return 1; }

	@Implementation
	protected static void SetGpsData(@ClassName("com.tortafen.navi.jni.GPSDATA") Object gps) {
		// a record without a fix leaves the car where it was
		if (field(gps, "xyok1") <= 0 || (field(gps, "x") == 0 && field(gps, "y") == 0))
			return;
		carLon = field(gps, "x");
		carLat = field(gps, "y");
		carSpeed = field(gps, "speed");
		centerLon = carLon;
		centerLat = carLat;
		if (route != null)
			guide();
		frame();
	}

	@Implementation
	protected static void SetGpsDataByGyro(@ClassName("com.tortafen.navi.jni.GPSDATA") Object gps) {
		SetGpsData(gps);
	}

	/** Reports the guidance for the current car position along the route. */
	private static synchronized void guide() {
		double passed = route.progress(carLon, carLat);
		double remain = Math.max(0, route.length() - passed);
		int next = route.nextVertex(passed);
		callback("UIGetRouteListIndex", new Class<?>[] { int.class, int.class }, next - 1, next - 1);

		String[] names = new String[4];
		short[] icons = new short[4];
		long[] dists = new long[4];
		int ahead = 0;
		for (int k = 0; k < 4; k++) {
			int v = next + k;
			if (v < route.vertices.size()) {
				ahead++;
				icons[k] = (short) (int) route.actions.get(v);
				names[k] = v < route.roads.size() ? route.roads.get(v) : route.roads.get(route.roads.size() - 1);
				dists[k] = Math.round(route.distanceTo(v) - passed);
			} else {
				names[k] = "";
			}
		}
		int road = next - 1;
		long minutes = Math.round(remain / (SPEED_KMH * 1000 / 60));
		double[] camera = StandInCameras.ahead(route, passed, CAMERA_WARN_METRES);
		StandInPlaces.Place town = StandInPlaces.nearest(carLon, carLat, 5000);
		// navi mode 1 while routing; the city code of the nearest place; no kilometre post (-1)
		StrDrawInfo info = new StrDrawInfo(1, camera != null, (byte) 0, camera == null ? 0 : Math.round(camera[0]),
				camera == null ? 0 : Math.round(camera[1]), (short) carSpeed, 0, scale, road + 1, 1, 0,
				town == null ? "" : Integer.toString(town.citycode),
				route.roads.get(road), route.roads.get(road), "", 0, new byte[0], new byte[0],
				icons[1], (short) 0, names[1], dists[1], next + 1,
				icons[2], (short) 0, names[2], dists[2], next + 2,
				icons[3], (short) 0, names[3], dists[3], next + 3,
				icons[0], (short) 0, names[0], dists[0], next,
				ahead, Math.round(remain), minutes, next, dists[0], names[0], passedStops, -1,
				Math.round(carLon * 100000), Math.round(carLat * 100000), 1, 0);
		callback("UIGetMapDataInfo", new Class<?>[] { StrDrawInfo.class }, info);

		int stopsBehind = 0;
		for (int v = 1; v < route.vertices.size(); v++)
			if (route.actions.get(v) == StandInRoute.PASS && route.distanceTo(v) <= passed + ARRIVE_METRES)
				stopsBehind++;
		if (remain <= ARRIVE_METRES) {
			route = null;
			routeState(ROUTE_ARRIVED);
		} else if (stopsBehind > passedStops) {
			passedStops = stopsBehind;
			routeState(ROUTE_PASS);
		}
	}

	@Implementation
	protected static boolean SetRoutePoint(long x, long y, int index, boolean isStart, long roadId) {
		points.put(index, new double[] { x / 100000.0, y / 100000.0 });
		return true;
	}

	@Implementation
	protected static boolean DeleteRoutePoint() {
		points.clear();
		avoided.clear();
		return true;
	}

	@Implementation
	protected static int PassPosition(long x, long y) {
		avoided.add(new double[] { x / 100000.0, y / 100000.0 });
		return 1;
	}

	@Implementation
	protected static int SetCallMsg(int code) {
		switch (code) {
		case 6: // CM_SET_ROUTE_START
			routeState(ROUTE_START);
			route = points.size() < 2 ? null : StandInRoute.plan(new ArrayList<double[]>(points.values()), avoided);
			passedStops = 0;
			routeState(route == null ? ROUTE_FAIL : ROUTE_OK);
			break;
		case 11: // CM_SET_ROUTE_STOP
			stopSimulator();
			if (route != null) {
				route = null;
				routeState(ROUTE_STOP);
			}
			break;
		case 7: // CM_SET_SIM_START
			if (route != null)
				startSimulator();
			break;
		case 8: // CM_SET_SIM_PAUSE
			simPaused = true;
			break;
		case 9: // CM_SET_SIM_CONTINUE
			simPaused = false;
			break;
		case 10: // CM_SET_SIM_STOP
			stopSimulator();
			break;
		case 4: // CM_SET_MAP_BACKTOCAR
			if (carLon != 0 || carLat != 0) {
				centerLon = carLon;
				centerLat = carLat;
			}
			break;
		case 12:
			scale = Math.max(0, scale - 1);
			break;
		case 13:
			scale = Math.min(12, scale + 1);
			break;
		default:
			break;
		}
		frame();
		return 1;
	}

	private static int segments() {
		return route == null ? 0 : route.roads.size();
	}

	@Implementation protected static int GetRoutingListSize() { return segments(); }
	@Implementation protected static int GetKWRoutingListSize() { return segments(); }

	@Implementation
	@ClassName("com.tortafen.navi.jni.KWRoutingListNode[]")
	protected static Object GetRoutingList(int start, int count) {
		int n = Math.max(0, Math.min(count, segments() - start));
		Object nodes = newNode("com.tortafen.navi.jni.KWRoutingListNode", n);
		for (int i = 0; i < n; i++) {
			int s = start + i;
			try {
				Object node = Class.forName("com.tortafen.navi.jni.KWRoutingListNode").newInstance();
				double[] p = route.vertices.get(s);
				set(node, "nKWRoadID", (long) (s + 1));
				set(node, "nOneWay", 1L);
				set(node, "nRoadLength", (int) Math.round(route.distanceTo(s + 1) - route.distanceTo(s)));
				set(node, "nPoint_x", Math.round(p[0] * 100000));
				set(node, "nPoint_y", Math.round(p[1] * 100000));
				Array.set(nodes, i, node);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return nodes;
	}

	@Implementation
	@ClassName("com.tortafen.navi.jni.KWShowListNode[]")
	protected static Object GetKWRoutingList(int start, int count) {
		int n = Math.max(0, Math.min(count, segments() - start));
		Object nodes = newNode("com.tortafen.navi.jni.KWShowListNode", n);
		for (int i = 0; i < n; i++) {
			int s = start + i;
			try {
				Object node = Class.forName("com.tortafen.navi.jni.KWShowListNode").newInstance();
				double[] p = route.vertices.get(s);
				set(node, "nIconType", (short) (int) route.actions.get(s + 1));
				set(node, "wsRoadName", route.roads.get(s));
				set(node, "nDistance", Math.round(route.distanceTo(s + 1) - route.distanceTo(s)));
				set(node, "nKWRoadID", (long) (s + 1));
				set(node, "nPoint_x", Math.round(p[0] * 100000));
				set(node, "nPoint_y", Math.round(p[1] * 100000));
				Array.set(nodes, i, node);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return nodes;
	}

	/** A place counts as along the route within this many metres of it. */
	private static final double ALONG_METRES = 100;

	/** The places along the route, in their order along it (none without a route). */
	private static List<Place> placesAlongRoute() {
		final StandInRoute r = route;
		List<Place> found = new ArrayList<Place>();
		if (r == null)
			return found;
		for (Place p : StandInPlaces.all()) {
			double[] q = r.pointAt(r.progress(p.lon, p.lat));
			if (StandInRoute.distance(p.lon, p.lat, q[0], q[1]) <= ALONG_METRES)
				found.add(p);
		}
		found.sort(Comparator.comparingDouble(p -> r.progress(p.lon, p.lat)));
		return found;
	}

	/** Each place with its ubcode (its number in the place data, as the search stand-in gives it), category and city. */
	@Implementation
	protected static RoutingPoiListNode[] GetRoutingPOIList(int StartIdx, int Count) {
		List<Place> along = placesAlongRoute();
		int n = Math.max(0, Math.min(Count, along.size() - StartIdx));
		RoutingPoiListNode[] nodes = new RoutingPoiListNode[n];
		for (int i = 0; i < n; i++) {
			Place p = along.get(StartIdx + i);
			nodes[i] = new RoutingPoiListNode(Integer.toString(StandInPlaces.all().indexOf(p) + 1), (short) 0,
					Math.round(p.lon * 100000), Math.round(p.lat * 100000), Integer.toString(p.category), p.fullName(),
					Integer.toString(p.citycode));
		}
		return nodes;
	}

	@Implementation protected static int GetRoutingPOIListIndex() { return 0; }
	@Implementation protected static int GetRoutingPOIListSize() { return placesAlongRoute().size(); }

	@Implementation
	protected static String KwRoadIDToRoadInfo(int nClass, long KWRoadID) {
		int s = (int) KWRoadID - 1;
		return s >= 0 && s < segments() ? route.roads.get(s) : "";
	}

	@Implementation
	protected static long GetDistanceFromCurrent(long roadId, long x, long y) {
		return Math.round(StandInRoute.distance(carLon, carLat, x / 100000.0, y / 100000.0));
	}

	private static double lonPerPixel() {
		return metresPerPixel() / (111320 * Math.cos(Math.toRadians(centerLat)));
	}

	private static double latPerPixel() {
		return metresPerPixel() / 110540;
	}

	@Implementation
	protected static long[] ConvertCoor(long nX, long nY) {
		double lon = centerLon + (nX - width / 2) * lonPerPixel();
		double lat = centerLat - (nY - height / 2) * latPerPixel();
		return new long[] { Math.round(lon * 100000), Math.round(lat * 100000) };
	}

	@Implementation
	protected static double[] GetMinAndMaxCoor() {
		return new double[] { centerLon - width / 2 * lonPerPixel(), centerLat - height / 2 * latPerPixel(),
				centerLon + width / 2 * lonPerPixel(), centerLat + height / 2 * latPerPixel() };
	}

	/** The map data's extent (Taiwan, Penghu, Kinmen and Matsu): west, east, south, north. */
	@Implementation
	protected static int[] GetMapRect() {
		return new int[] { 11800000, 12250000, 2150000, 2650000 };
	}

	private static int downX, downY;

	@Implementation protected static int setMouseDown(int x, int y) { downX = x; downY = y; return 1; }

	@Implementation
	protected static int setMouseMove(int x, int y) {
		centerLon -= (x - downX) * lonPerPixel();
		centerLat += (y - downY) * latPerPixel();
		downX = x;
		downY = y;
		frame();
		return 1;
	}

	@Implementation protected static int setMouseUp(int x, int y) { return setMouseMove(x, y); }

	@Implementation
	protected static int GoTo(int vX, int vY, int IsBackground) {
		centerLon = vX / 100000.0;
		centerLat = vY / 100000.0;
		frame();
		return 1;
	}

	@Implementation
	protected static void SetShiftCenter(int x, int y) {
	}

	/** The engine renders on its own thread and reports each new frame through UISaveMapBmp, as the map changes. */
	private static final ExecutorService renderer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "StandInRenderer");
			t.setDaemon(true);
			return t;
		}
	});

	private static void frame() {
		final int w = width, h = height;
		renderer.execute(new Runnable() {
			public void run() {
				callback("UISaveMapBmp", new Class<?>[] { int.class, int.class }, w, h);
			}
		});
	}

	/** Draws the map frame: plain background, as the stand-in has no map tiles. */
	@Implementation
	protected static int getCBmp(int width, int heigh, ShortBuffer data) {
		// the engine writes RGB565 pixels into the buffer's memory in the machine's byte order
		short pixel = data.order() == ByteOrder.nativeOrder() ? (short) 0xEF5D : Short.reverseBytes((short) 0xEF5D);
		for (int i = data.position(); i < data.limit(); i++)
			data.put(i, pixel);
		return 1;
	}
}
