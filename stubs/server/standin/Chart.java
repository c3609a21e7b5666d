package standin;

import org.jastronomy.jsofa.JSOFA;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the server stand-in: ecliptic longitudes of the bodies at one moment, and the houses for
 * a place, computed with jsofa. Positions are geometric (no light time or aberration): good to a
 * small fraction of a degree, which is plenty for signs, houses and aspects.
 */
class Chart {
	static final String[] BODIES = {"Sun", "Moon", "Mercury", "Venus", "Mars", "Jupiter", "Saturn", "Uranus", "Neptune", "North Node"};
	static final String[] SIGNS = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
	static final int SUN = 0, MOON = 1, MERCURY = 2, VENUS = 3, MARS = 4, JUPITER = 5, SATURN = 6, URANUS = 7, NEPTUNE = 8, NODE = 9;

	/** TT minus UT in days, about 69 s: close enough for every date a user may enter */
	private static final double DELTA_T = 69.0 / JSOFA.DAYSEC;

	/** geocentric ecliptic longitude (of date) of each body, degrees [0,360), index as BODIES */
	final double[] lon = new double[BODIES.length];
	/** ascendant and midheaven longitudes, degrees [0,360) */
	final double asc, mc;

	/** Natal chart: the person's local birth time minus the zone offset gives UT; their place gives the houses. */
	static Chart of(Person p) {
		LocalDateTime local = LocalDateTime.of(p.year, p.month, p.day, p.hour, p.minute);
		return at(local.minusMinutes(p.gmtMinutes()).toInstant(ZoneOffset.UTC), p.lat, p.lon);
	}

	/** The chart of a moment (UT) at a place (degrees, north and east positive). */
	static Chart at(Instant ut, double lat, double lon) {
		return new Chart(ut, lat, lon);
	}

	private Chart(Instant ut, double lat, double east) {
		// two-part Julian dates: 2400000.5 + modified Julian date
		double mjd = ut.getEpochSecond() / JSOFA.DAYSEC + 40587;
		double d1 = JSOFA.DJM0, ut2 = mjd, tt2 = mjd + DELTA_T;
		double[][] toEcliptic = JSOFA.jauEcm06(d1, tt2);

		double[][] earthHelio = new double[2][3], earthBary = new double[2][3];
		JSOFA.jauEpv00(d1, tt2, earthHelio, earthBary);
		double[] earth = earthHelio[0];
		lon[SUN] = longitude(toEcliptic, new double[] {-earth[0], -earth[1], -earth[2]});
		lon[MOON] = longitude(toEcliptic, JSOFA.jauMoon98(d1, tt2)[0]);
		// jauPlan94 numbers the planets 1 Mercury, 2 Venus, 3 Earth-Moon, 4 Mars ... 8 Neptune
		int[] planets = {MERCURY, VENUS, -1, MARS, JUPITER, SATURN, URANUS, NEPTUNE};
		for (int np = 1; np <= 8; np++) {
			if (planets[np - 1] < 0) continue;
			double[] p;
			try {
				p = JSOFA.jauPlan94(d1, tt2, np)[0];
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			lon[planets[np - 1]] = longitude(toEcliptic, new double[] {p[0] - earth[0], p[1] - earth[1], p[2] - earth[2]});
		}
		// mean lunar node
		double t = (mjd + DELTA_T - JSOFA.DJM00) / JSOFA.DJC;
		lon[NODE] = norm(125.04452 - 1934.136261 * t + 0.0020708 * t * t + t * t * t / 450000);

		// houses: local sidereal time, obliquity and latitude
		double lst = JSOFA.jauGmst06(d1, ut2, d1, tt2) + Math.toRadians(east);
		double eps = JSOFA.jauObl06(d1, tt2);
		double phi = Math.toRadians(Math.max(-89.9, Math.min(89.9, lat)));
		mc = norm(Math.toDegrees(Math.atan2(Math.sin(lst), Math.cos(lst) * Math.cos(eps))));
		double a = norm(Math.toDegrees(Math.atan2(Math.cos(lst), -(Math.sin(lst) * Math.cos(eps) + Math.tan(phi) * Math.sin(eps)))));
		// near the poles the formula may give the descendant: the ascendant is always east of the midheaven
		asc = norm(a - mc) > 180 ? norm(a + 180) : a;
	}

	/** The ecliptic longitude of date, in degrees, of an ICRS-aligned position vector. */
	private static double longitude(double[][] toEcliptic, double[] v) {
		double[] e = JSOFA.jauRxp(toEcliptic, v);
		return norm(Math.toDegrees(Math.atan2(e[1], e[0])));
	}

	/** An angle brought into [0,360). */
	static double norm(double deg) {
		double d = deg % 360;
		return d < 0 ? d + 360 : d;
	}

	/** 0..11, the sign of a longitude */
	static int sign(double lon) {
		return (int) (norm(lon) / 30) % 12;
	}

	/** 0..11, the sign of a body */
	int sign(int body) {
		return sign(lon[body]);
	}

	/** 1..12, the house of a body, equal houses from the ascendant */
	int house(int body) {
		return house(asc, lon[body]);
	}

	/** 1..12, the house a longitude falls in, in equal houses from that ascendant */
	static int house(double asc, double lon) {
		return (int) (norm(lon - asc) / 30) % 12 + 1;
	}

	/** The degree within its sign, e.g. 12 for 282.5 (12 degrees Capricorn). */
	static int degreeInSign(double lon) {
		return (int) (norm(lon) % 30);
	}

	/** An aspect between body1 of one chart and body2 of another (or the same) chart. */
	static class Aspect {
		int body1, body2;
		/** "conjunction", "sextile", "square", "trine" or "opposition" */
		String kind;
		/** how far from exact, degrees */
		double orb;
		/** the largest orb allowed for this pair and kind */
		double maxOrb;
		/** sextile and trine true; square and opposition false; conjunction true unless Mars or Saturn is in it */
		boolean harmonious;

		/** 1 when exact, falling to 0 at the largest orb */
		double strength() {
			return 1 - orb / maxOrb;
		}
	}

	static final String[] KINDS = {"conjunction", "sextile", "square", "trine", "opposition"};
	static final double[] ANGLES = {0, 60, 90, 120, 180};
	static final double[] ORBS = {8, 6, 8, 8, 8};

	/** The aspect between two longitudes of those bodies, or null. The Sun and Moon get 2 degrees more orb. */
	static Aspect aspect(int body1, double lon1, int body2, double lon2) {
		double sep = Math.abs(norm(lon1 - lon2 + 180) - 180);
		boolean light = body1 <= MOON || body2 <= MOON;
		for (int k = 0; k < KINDS.length; k++) {
			double orb = Math.abs(sep - ANGLES[k]);
			double max = ORBS[k] + (light ? 2 : 0);
			if (orb <= max) {
				Aspect a = new Aspect();
				a.body1 = body1;
				a.body2 = body2;
				a.kind = KINDS[k];
				a.orb = orb;
				a.maxOrb = max;
				boolean malefic = body1 == MARS || body1 == SATURN || body2 == MARS || body2 == SATURN;
				a.harmonious = k == 1 || k == 3 || (k == 0 && !malefic);
				return a;
			}
		}
		return null;
	}

	/** Every aspect between a body of a and a body of b; when a == b each pair once and no body with itself. */
	static List<Aspect> aspects(Chart a, Chart b) {
		List<Aspect> list = new ArrayList<>();
		for (int i = 0; i < BODIES.length; i++)
			for (int j = a == b ? i + 1 : 0; j < BODIES.length; j++) {
				Aspect x = aspect(i, a.lon[i], j, b.lon[j]);
				if (x != null) list.add(x);
			}
		return list;
	}
}
