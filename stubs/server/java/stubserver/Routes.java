/*
 * The route challenges of the stand-in server (see StubServer): the seed routes of
 * data/routes.csv with their GPX tracks, and each e-mail's favourites.
 */
package stubserver;

import static stubserver.StubServer.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Routes {
	private static Map<String, Map<String, Object>> routes = null;
	/** E-mail to the ids of its favourite routes. */
	private static final Map<String, Set<String>> favourites = new LinkedHashMap<>();

	private static synchronized Map<String, Map<String, Object>> routes() throws Exception {
		if (routes == null) {
			routes = new LinkedHashMap<>();
			for (String line : Files.readAllLines(new File(DATA, "routes.csv").toPath())) {
				if (line.startsWith("#") || line.isBlank()) {
					continue;
				}
				String[] f = line.split(";");
				Map<String, Object> route = map("id", f[0], "name", f[1], "difficulty", f[2], "description", f[3], "gpx", f[4]);
				route.put("points", track(new File(DATA, f[4])));
				routes.put(f[0], route);
			}
		}
		return routes;
	}

	/** The track points of a GPX file, as {lat, lon}. */
	private static List<double[]> track(File gpx) throws Exception {
		NodeList points = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(gpx).getElementsByTagName("trkpt");
		List<double[]> track = new ArrayList<>();
		for (int i = 0; i < points.getLength(); i++) {
			Element p = (Element) points.item(i);
			track.add(new double[] { Double.parseDouble(p.getAttribute("lat")), Double.parseDouble(p.getAttribute("lon")) });
		}
		return track;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	@SuppressWarnings("unchecked")
	private static List<double[]> points(Map<String, Object> route) {
		return (List<double[]>) route.get("points");
	}

	private static double length(Map<String, Object> route) {
		List<double[]> p = points(route);
		double total = 0;
		for (int i = 1; i < p.size(); i++) {
			total += km(p.get(i - 1)[0], p.get(i - 1)[1], p.get(i)[0], p.get(i)[1]);
		}
		return total;
	}

	/** From the point to the nearest point of the route, in km. */
	private static double distanceTo(Map<String, Object> route, double lat, double lon) {
		return points(route).stream().mapToDouble(p -> km(lat, lon, p[0], p[1])).min().orElse(Double.MAX_VALUE);
	}

	private static synchronized long attending(String id) {
		return favourites.values().stream().filter(ids -> ids.contains(id)).count();
	}

	private static Map<String, Object> row(Map<String, Object> route) {
		return map("id", route.get("id"), "name", route.get("name"), "totaldistance", String.format("%.2f", length(route)),
				"difficulty", route.get("difficulty"), "attending", String.valueOf(attending((String) route.get("id"))));
	}

	/** The routes nearest the point first, and the routes with most riders first. */
	static Object nearby(Call call) throws Exception {
		double lat = number(call.get("lat")), lon = number(call.get("lon"));
		List<Map<String, Object>> all = new ArrayList<>(routes().values());
		all.sort(Comparator.comparingDouble(r -> distanceTo(r, lat, lon)));
		List<Object> near = list();
		for (Map<String, Object> route : all) {
			Map<String, Object> row = row(route);
			row.put("distancetoroute", String.format("%.2f", distanceTo(route, lat, lon)));
			near.add(row);
		}
		all.sort(Comparator.comparingLong((Map<String, Object> r) -> attending((String) r.get("id"))).reversed());
		List<Object> popular = list();
		for (Map<String, Object> route : all) {
			popular.add(row(route));
		}
		return ok("routesnearby", near, "routespopular", popular);
	}

	/** The e-mail's favourite routes, nearest the point first. */
	static Object favourites(Call call) throws Exception {
		double lat = number(call.get("lat")), lon = number(call.get("lon"));
		Set<String> ids;
		synchronized (Routes.class) {
			ids = new LinkedHashSet<>(favourites.getOrDefault(call.get("email"), Set.of()));
		}
		List<Map<String, Object>> mine = new ArrayList<>();
		for (String id : ids) {
			mine.add(routes().get(id));
		}
		mine.sort(Comparator.comparingDouble(r -> distanceTo(r, lat, lon)));
		List<Object> rows = list();
		for (Map<String, Object> route : mine) {
			rows.add(row(route));
		}
		return ok("routes", rows);
	}

	/** mode add or remove. */
	static Object favourite(Call call) throws Exception {
		if (!routes().containsKey(call.get("routeid"))) {
			return error("No such route.");
		}
		synchronized (Routes.class) {
			Set<String> ids = favourites.computeIfAbsent(call.get("email"), e -> new LinkedHashSet<>());
			if (call.get("mode").equals("add")) {
				ids.add(call.get("routeid"));
			} else if (call.get("mode").equals("remove")) {
				ids.remove(call.get("routeid"));
			} else {
				return error("Unknown mode " + call.get("mode"));
			}
		}
		return ok();
	}

	static Object route(Call call) throws Exception {
		Map<String, Object> route = routes().get(call.get("routeid"));
		if (route == null) {
			return error("No such route.");
		}
		Map<String, Object> row = row(route);
		synchronized (Routes.class) {
			row.put("favorite", favourites.getOrDefault(call.get("email"), Set.of()).contains(route.get("id")));
		}
		row.put("description", route.get("description"));
		row.put("gpx", "http://" + call.host + "/data/" + route.get("gpx"));
		return ok("route", row);
	}
}
