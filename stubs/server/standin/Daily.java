package standin;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the server stand-in: the daily horoscope (getDailyText), the transits at noon of that
 * date in the account holder's zone and place, against their natal chart. The optional language
 * argument is ignored: the text is English.
 */
class Daily {
	/** the bodies of each area: love, money, health, career */
	static final int[][] AREAS = {
		{Chart.VENUS, Chart.MOON, Chart.MARS},
		{Chart.JUPITER, Chart.VENUS, Chart.SATURN},
		{Chart.SUN, Chart.MARS, Chart.MOON},
		{Chart.SATURN, Chart.JUPITER, Chart.SUN, Chart.MERCURY}};
	static final String[] AREA_KEYS = {"pctdragoste", "pctbani", "pctsanatate", "pctcariera"};
	/** how far one exact aspect moves an area from 50 */
	static final double WEIGHT = 15;
	/** what each aspect kind (Chart.KINDS order) does today; a tense conjunction has its own */
	static final String[] TODAY = {
		"join forces today: a good moment to act on them",
		"open a small door today: take the chance when it comes",
		"clash today: go carefully and do not force things",
		"work together easily today: enjoy the flow",
		"pull in opposite directions today: look for the middle way"};
	static final String TENSE_CONJUNCTION = "collide today: keep a cool head and pace yourself";
	/** transits count within this orb only (degrees): the day's aspects are the close ones */
	static final double DAILY_ORB = 3;
	/** at most this many aspects are listed, the tightest first */
	static final int MAX_LISTED = 12;

	static void register(Server s) {
		// getDailyText##user##pass##M/D/YYYY[##lang]
		s.on("getDailyText", a -> {
			Account acc = s.login(a[1], a[2]);
			String[] mdy = a[3].split("/");
			if (mdy.length != 3) throw new Server.Refused(400, "date must be M/D/YYYY");
			LocalDateTime noon = LocalDateTime.of(Integer.parseInt(mdy[2].trim()), Integer.parseInt(mdy[0].trim()),
					Integer.parseInt(mdy[1].trim()), 12, 0);
			Chart natal = Chart.of(acc);
			Chart transit = Chart.at(noon.minusMinutes(acc.gmtMinutes()).toInstant(ZoneOffset.UTC), acc.lat, acc.lon);
			return text(transit, natal);
		});
	}

	static Json text(Chart transit, Chart natal) {
		List<Chart.Aspect> aspects = Chart.aspects(transit, natal);
		aspects.removeIf(x -> x.orb > DAILY_ORB);
		aspects.sort(Comparator.comparingDouble(x -> x.orb));
		Json json = new Json();
		for (int k = 0; k < AREAS.length; k++) {
			double pct = 50;
			for (Chart.Aspect x : aspects)
				if (touches(AREAS[k], x)) pct += (x.harmonious ? WEIGHT : -WEIGHT) * (1 - x.orb / DAILY_ORB);
			json.put(AREA_KEYS[k], String.valueOf(Math.round(Math.max(0, Math.min(100, pct)))));
		}
		StringBuilder html = new StringBuilder();
		int moonSign = transit.sign(Chart.MOON), moonHouse = Chart.house(natal.asc, transit.lon[Chart.MOON]);
		html.append("<b>Transit Moon in ").append(Chart.SIGNS[moonSign]).append("</b>, in your natal ")
				.append(Birth.ordinal(moonHouse)).append(" house: today your feelings turn to ")
				.append(Birth.FIELD[moonHouse - 1]).append(", and you meet them ")
				.append(Birth.STYLE[moonSign]).append(".<br /><br />");
		if (aspects.isEmpty())
			html.append("<b>A quiet day</b>: no transit touches your birth chart closely, so follow your own rhythm.");
		for (int i = 0; i < Math.min(MAX_LISTED, aspects.size()); i++) {
			Chart.Aspect x = aspects.get(i);
			html.append("<b>Transit ").append(Chart.BODIES[x.body1]).append(' ').append(x.kind).append(" natal ")
					.append(Chart.BODIES[x.body2]).append("</b> (").append(Birth.orb(x.orb)).append("): ")
					.append(x.body1 == x.body2 ? Birth.SHORT[x.body1] + " now and at birth"
							: Birth.SHORT[x.body1] + " and " + Birth.SHORT[x.body2])
					.append(' ').append(today(x)).append(".<br />");
		}
		return json.put("aspects", html.toString());
	}

	static boolean touches(int[] area, Chart.Aspect x) {
		for (int b : area)
			if (x.body1 == b || x.body2 == b) return true;
		return false;
	}

	static String today(Chart.Aspect x) {
		if (x.kind.equals("conjunction") && !x.harmonious) return TENSE_CONJUNCTION;
		for (int k = 0; k < Chart.KINDS.length; k++)
			if (Chart.KINDS[k].equals(x.kind)) return TODAY[k];
		return "meet today";
	}
}
