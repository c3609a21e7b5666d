package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server stand-in: the countries, states and cities of the account and partner forms,
 * read from places.tsv (one city a line: country id, state id, state, city id, city, latitude,
 * longitude, time zone), and the commands getStates, getCities, getAllCities and getCityDet.
 */
class Places {
	static class City {
		String id, name, country, state, stateName;
		double lat, lon;
		ZoneId zone;
	}

	/** every city, in the file's order */
	private static final List<City> cities = load();

	private static List<City> load() {
		List<City> list = new ArrayList<>();
		try (InputStream in = Places.class.getResourceAsStream("places.tsv")) {
			if (in == null) throw new IllegalStateException("places.tsv is not on the class path");
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			r.readLine(); // the header
			for (String line; (line = r.readLine()) != null; ) {
				if (line.isBlank()) continue;
				String[] f = line.split("\t");
				City c = new City();
				c.country = f[0];
				c.state = f[1];
				c.stateName = f[2];
				c.id = f[3];
				c.name = f[4];
				c.lat = Double.parseDouble(f[5]);
				c.lon = Double.parseDouble(f[6]);
				c.zone = ZoneId.of(f[7]);
				list.add(c);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return list;
	}

	static void register(Server s) {
		s.on("getStates", a -> {
			Map<String, String> states = states(a[1]);
			return new Json().put("name", "state")
				.put("state-name", states.values())
				.put("id", states.keySet());
		});
		s.on("getCities", a -> {
			if (!states(a[1]).containsKey(a[2])) throw new Server.Refused(404, "unknown state " + a[2]);
			List<String> names = new ArrayList<>(), ids = new ArrayList<>();
			for (City c : cities)
				if (c.country.equals(a[1]) && c.state.equals(a[2])) {
					names.add(c.name);
					ids.add(c.id);
				}
			return new Json().put("name", "cities").put("city-name", names).put("id", ids);
		});
		// The typed-city search looks through all the country's states, so a[2] (the state
		// spinner's id) is not used.
		s.on("getAllCities", a -> {
			states(a[1]);
			String typed = a[3].toLowerCase(Locale.ROOT);
			List<String> names = new ArrayList<>(), ids = new ArrayList<>();
			for (City c : cities)
				if (c.country.equals(a[1]) && c.name.toLowerCase(Locale.ROOT).contains(typed)) {
					names.add(c.name);
					ids.add(c.id);
				}
			return new Json().put("name", "allcities").put("city-name", names).put("id", ids);
		});
		s.on("getCityDet", a -> {
			City c = city(a[1], a[2], a[3]);
			if (c == null) throw new Server.Refused(404, "unknown city " + a[3]);
			LocalDateTime local = LocalDateTime.of(Integer.parseInt(a[4]), Integer.parseInt(a[5]),
				Integer.parseInt(a[6]), Integer.parseInt(a[7]), Integer.parseInt(a[8]));
			int minutes = c.zone.getRules().getOffset(local).getTotalSeconds() / 60;
			return new Json().put("name", "getCityDet")
				.put("gmt", gmt(minutes))
				.put("lat", String.format(Locale.ROOT, "%.2f", c.lat))
				.put("long", String.format(Locale.ROOT, "%.2f", c.lon));
		});
	}

	/** The states of a country, id -> name, in the file's order; an HTTP 404 for an unknown country. */
	private static Map<String, String> states(String country) {
		Map<String, String> states = new LinkedHashMap<>();
		for (City c : cities)
			if (c.country.equals(country)) states.put(c.state, c.stateName);
		if (states.isEmpty()) throw new Server.Refused(404, "unknown country " + country);
		return states;
	}

	/**
	 * The city of that country and city id, or null. The state id is not checked against the
	 * city: in the form's typed-city mode a city of any of the country's states is sent with the
	 * state spinner's id.
	 */
	static City city(String country, String state, String city) {
		for (City c : cities)
			if (c.country.equals(country) && c.id.equals(city)) return c;
		return null;
	}

	/** An offset in minutes written as the form's time zones are, e.g. "GMT+05:30", "GMT-04:00". */
	static String gmt(int minutes) {
		int m = Math.abs(minutes);
		return String.format(Locale.ROOT, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", m / 60, m % 60);
	}
}
