package standin;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server stand-in: the birth horoscope, its text (getBirthText) and its chart wheel
 * (getBirthPic), both computed from the account holder's natal chart. Translation is a service not
 * rebuilt here: the text is English whatever language is asked.
 */
class Birth {
	/** what each body stands for, as the subject of a sentence */
	static final String[] ROLE = {
		"your core self, your will and the way you shine",
		"your feelings, moods and instincts",
		"the way you think, learn and speak",
		"the way you love and what you value",
		"your drive, courage and desire",
		"where you grow, trust life and find luck",
		"your duties, limits and hard-won lessons",
		"your need for freedom and sudden change",
		"your dreams, intuition and ideals",
		"the direction your life is called to grow in"};
	/** the same, short, for aspects */
	static final String[] SHORT = {"your will", "your feelings", "your mind", "your heart", "your drive",
		"your optimism", "your sense of duty", "your need for freedom", "your dreams", "your path of growth"};
	/** how each sign colours what a body does */
	static final String[] STYLE = {
		"boldly and directly, as a pioneer who likes to act first",
		"steadily and patiently, with a love of comfort and beauty",
		"curiously and quickly, through words, questions and ideas",
		"tenderly and protectively, with a strong sense of home",
		"generously and proudly, wishing to create and be seen",
		"carefully and modestly, with an eye for detail and for being useful",
		"gracefully and fairly, looking for balance and partnership",
		"intensely and deeply, with loyalty and a taste for what is hidden",
		"freely and optimistically, looking for meaning and wide horizons",
		"ambitiously and with discipline, building for the long term",
		"originally and independently, with a heart for friends and causes",
		"softly and compassionately, with imagination and great empathy"};
	static final String[] ELEMENT = {"a fire", "an earth", "an air", "a water"};
	static final String[] ELEMENT_GIFT = {"warmth and enthusiasm", "patience and common sense",
		"clear thinking and ease with people", "deep feeling and intuition"};
	/** the field of life of each house, 1..12 at index 0..11 */
	static final String[] FIELD = {
		"the self, the body and the first impression you make",
		"money, possessions and self-worth",
		"communication, siblings, neighbours and short trips",
		"home, family and roots",
		"creativity, romance, pleasure and children",
		"daily work, service and health",
		"partnership, marriage and open rivals",
		"shared resources, intimacy and deep transformation",
		"long journeys, higher learning and beliefs",
		"career, reputation and public standing",
		"friends, groups, hopes and wishes",
		"solitude, the unconscious and what is hidden"};
	/** how two bodies in each aspect kind (Chart.KINDS order) get along; conjunctions depend on harmony */
	static final String[] BOND = {
		"merge into one strong force",
		"support each other whenever you make a little effort",
		"pull against each other, and the tension pushes you to act",
		"flow together easily and naturally",
		"face each other from opposite sides and ask for balance"};
	static final String TENSE_CONJUNCTION = "are fused together, intense and hard to keep apart";

	static void register(Server s) {
		s.on("getBirthText", a -> text(Chart.of(s.login(a[1], a[2]))));
		s.on("getBirthPic", a -> picture(Chart.of(s.login(a[1], a[2]))));
	}

	static String ordinal(int n) {
		String[] th = {"th", "st", "nd", "rd"};
		return n + (n % 10 < 4 && n / 10 != 1 ? th[n % 10] : "th");
	}

	/** How an aspect between two bodies works, as the end of a sentence. */
	static String bond(Chart.Aspect x) {
		if (x.kind.equals("conjunction") && !x.harmonious) return TENSE_CONJUNCTION;
		for (int k = 0; k < Chart.KINDS.length; k++)
			if (Chart.KINDS[k].equals(x.kind)) return BOND[k];
		return "meet";
	}

	static String orb(double orb) {
		return String.format(Locale.ROOT, "orb %.1f\u00b0", orb);
	}

	static Json text(Chart c) {
		int n = Chart.BODIES.length;
		List<Chart.Aspect> all = Chart.aspects(c, c);
		List<String> title = new ArrayList<>(), zodie = new ArrayList<>(), casa = new ArrayList<>(), has = new ArrayList<>();
		Map<String, Object> aspects = new LinkedHashMap<>();
		for (int i = 0; i < n; i++) {
			int sign = c.sign(i), house = c.house(i);
			String body = Chart.BODIES[i], the = i <= Chart.MOON || i == Chart.NODE ? "the " + body : body;
			title.add(body + " in " + Chart.SIGNS[sign] + ", " + ordinal(house) + " house");
			zodie.add(Character.toUpperCase(the.charAt(0)) + the.substring(1) + " stands at " + Chart.degreeInSign(c.lon[i]) + "\u00b0 " + Chart.SIGNS[sign] + ". It shows "
					+ ROLE[i] + ", and in " + Chart.SIGNS[sign] + " this works " + STYLE[sign] + ". As "
					+ ELEMENT[sign % 4] + " sign, " + Chart.SIGNS[sign] + " lends it " + ELEMENT_GIFT[sign % 4] + ".");
			casa.add(Character.toUpperCase(the.charAt(0)) + the.substring(1) + " falls in your " + ordinal(house)
					+ " house, the field of " + FIELD[house - 1] + ": this is the part of life where "
					+ SHORT[i] + " is most at work.");
			List<String> lines = new ArrayList<>();
			for (Chart.Aspect x : all) {
				if (x.body1 != i && x.body2 != i) continue;
				int other = x.body1 == i ? x.body2 : x.body1;
				lines.add("<i>" + body + " " + x.kind + " " + Chart.BODIES[other] + "</i> (" + orb(x.orb) + "): "
						+ SHORT[i] + " and " + SHORT[other] + " " + bond(x) + ".");
			}
			has.add(lines.isEmpty() ? "false" : "true");
			if (!lines.isEmpty()) aspects.put(String.valueOf(i), lines);
		}
		return new Json().put("title", title).put("zodie", zodie).put("casa", casa)
				.put("hasaspects", has).put("aspects", aspects);
	}

	/** a distinct colour per body, index as Chart.BODIES */
	static final Color[] COLOURS = {
		new Color(0xF2B705), new Color(0x9AA5B1), new Color(0x2E9C6A), new Color(0xE05297), new Color(0xD62828),
		new Color(0x7B3FB5), new Color(0x5C4033), new Color(0x00A6C8), new Color(0x1D4ED8), new Color(0x111111)};
	/** sign sector fills by element: fire, earth, air, water, each in two shades to alternate */
	static final Color[][] FILLS = {
		{new Color(0xF9D2C4), new Color(0xF4B8A4)}, {new Color(0xDDE8C8), new Color(0xC8DBAA)},
		{new Color(0xFFF1BF), new Color(0xFBE59A)}, {new Color(0xCFE3F5), new Color(0xB3D1EE)}};

	/**
	 * The chart wheel: twelve sign sectors, the equal house cusps, the ascendant (thick line to the
	 * left, where it traditionally sits) and midheaven, the natal aspects as chords (green harmonious,
	 * red tense), and a coloured mark per body at its longitude. Shapes only: no fonts are needed.
	 */
	static byte[] picture(Chart c) throws Exception {
		int size = 480;
		double cx = size / 2.0, cy = size / 2.0, outer = 230, ring = 185, inner = 120;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size, size);
		for (int k = 0; k < 12; k++) {
			g.setColor(FILLS[k % 4][(k / 4) % 2]);
			g.fill(new Arc2D.Double(cx - outer, cy - outer, 2 * outer, 2 * outer, screen(c, 30 * k), 30, Arc2D.PIE));
		}
		g.setColor(Color.WHITE);
		g.fill(new Ellipse2D.Double(cx - ring, cy - ring, 2 * ring, 2 * ring));
		g.setColor(new Color(0x555555));
		g.setStroke(new BasicStroke(1.2f));
		for (int k = 0; k < 12; k++) {
			g.draw(ray(cx, cy, ring, outer, screen(c, 30 * k)));
			g.draw(ray(cx, cy, inner, ring, screen(c, c.asc + 30 * k)));
		}
		g.draw(new Ellipse2D.Double(cx - outer, cy - outer, 2 * outer, 2 * outer));
		g.draw(new Ellipse2D.Double(cx - ring, cy - ring, 2 * ring, 2 * ring));
		g.draw(new Ellipse2D.Double(cx - inner, cy - inner, 2 * inner, 2 * inner));
		// the aspects between natal bodies, as chords of the inner circle
		g.setStroke(new BasicStroke(1.5f));
		for (Chart.Aspect x : Chart.aspects(c, c)) {
			if (x.kind.equals("conjunction")) continue;
			g.setColor(x.harmonious ? new Color(0x2E9C6A) : new Color(0xD62828));
			double a1 = Math.toRadians(screen(c, c.lon[x.body1])), a2 = Math.toRadians(screen(c, c.lon[x.body2]));
			g.draw(new Line2D.Double(cx + inner * Math.cos(a1), cy - inner * Math.sin(a1), cx + inner * Math.cos(a2), cy - inner * Math.sin(a2)));
		}
		// ascendant and midheaven
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(3.5f));
		g.draw(ray(cx, cy, inner, outer + 8, screen(c, c.asc)));
		g.setStroke(new BasicStroke(2f));
		g.draw(ray(cx, cy, inner, outer + 4, screen(c, c.mc)));
		// the bodies, stepped inwards when they crowd one another
		List<double[]> placed = new ArrayList<>();
		for (int i = 0; i < Chart.BODIES.length; i++) {
			double r = 168;
			while (crowded(placed, c.lon[i], r)) r -= 15;
			placed.add(new double[] {c.lon[i], r});
			double a = Math.toRadians(screen(c, c.lon[i]));
			double x = cx + r * Math.cos(a), y = cy - r * Math.sin(a);
			g.setColor(COLOURS[i]);
			g.fill(new Ellipse2D.Double(x - 7, y - 7, 14, 14));
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(1f));
			g.draw(new Ellipse2D.Double(x - 7, y - 7, 14, 14));
			g.setColor(COLOURS[i]);
			g.setStroke(new BasicStroke(2f));
			g.draw(ray(cx, cy, ring - 6, ring, screen(c, c.lon[i])));
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Whether a mark at that longitude and radius would cover one already placed ({longitude, radius}). */
	static boolean crowded(List<double[]> placed, double lon, double r) {
		for (double[] p : placed)
			if (Math.abs(Chart.norm(lon - p[0] + 180) - 180) < 7 && Math.abs(p[1] - r) < 1) return true;
		return false;
	}

	/** The screen angle (degrees counterclockwise from 3 o'clock) of a longitude, the ascendant at 9 o'clock. */
	static double screen(Chart c, double lon) {
		return Chart.norm(180 + lon - c.asc);
	}

	static Line2D ray(double cx, double cy, double r1, double r2, double deg) {
		double a = Math.toRadians(deg);
		return new Line2D.Double(cx + r1 * Math.cos(a), cy - r1 * Math.sin(a), cx + r2 * Math.cos(a), cy - r2 * Math.sin(a));
	}
}
