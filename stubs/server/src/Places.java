// Backend stand-in for the app's servers (local testing only): the place list that the AMap
// stand-in also answers from (places.txt: tab-separated, a header line, then name, address,
// adName, cityName, cityCode, typeDes, lat, lng).
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Places {
	static final Pattern ADDRESS = Pattern.compile("^(.*?(?:街道|镇))?(.*?)(\\d+号)?$");
	final List<String[]> rows = new ArrayList<>();

	Places(File txt) throws IOException {
		List<String> lines = Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8);
		for (String l : lines.subList(1, lines.size())) {
			if (!l.trim().isEmpty()) rows.add(l.split("\t"));
		}
	}

	/**
	 * The nearest place as {name, province, city, district, township, street, lat, lng, number};
	 * township, street and number are cut from its address. The list has no province.
	 */
	String[] nearest(double lat, double lng) {
		String[] best = null;
		double bestKm = Double.MAX_VALUE;
		for (String[] p : rows) {
			double k = km(lat, lng, Double.parseDouble(p[6]), Double.parseDouble(p[7]));
			if (k < bestKm) {
				bestKm = k;
				best = p;
			}
		}
		Matcher m = ADDRESS.matcher(best[1]);
		m.matches();
		return new String[] { best[0], "", best[3], best[2], m.group(1) == null ? "" : m.group(1), m.group(2),
				best[6], best[7], m.group(3) == null ? "" : m.group(3) };
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dLat = p2 - p1, dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Compass direction (东, 东北, ...) from the first point to the second. */
	static String direction(double lat1, double lng1, double lat2, double lng2) {
		double deg = Math.toDegrees(Math.atan2(lng2 - lng1, lat2 - lat1));
		String[] names = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
		return names[(int) Math.round(((deg + 360) % 360) / 45) % 8];
	}
}
