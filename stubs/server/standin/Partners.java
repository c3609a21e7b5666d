package standin;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the server stand-in: partners of an account, their compatibility and karmic readings
 * (computed from the two natal charts), the compatibility picture, and the purchase that unlocks
 * the readings. Texts are in English whatever language is asked.
 */
class Partners {
	/** what each body brings, index as Chart.BODIES */
	static final String[] GIFT = {
		"warmth, will and a sense of purpose",
		"feelings, moods and the need to be cared for",
		"ideas, talk and curiosity",
		"affection, charm and taste",
		"drive, desire and a quick temper",
		"generosity, optimism and faith",
		"seriousness, duty and lasting commitment",
		"surprise, freedom and sudden change",
		"dreams, ideals and compassion",
		"shared destiny and growth",
	};
	/** the area of life of each house, 1..12 at index 0..11 */
	static final String[] AREA = {
		"self-image and way of meeting the world",
		"money, possessions and sense of worth",
		"everyday talk, siblings and short trips",
		"home, family and roots",
		"romance, play and creativity",
		"daily work, habits and health",
		"partnerships and commitments",
		"intimacy, shared resources and deep change",
		"beliefs, travel and learning",
		"career, status and public life",
		"friends, hopes and groups",
		"secrets, solitude and the hidden self",
	};
	/** how a contact in a house of that kind shows: angular, succedent, cadent */
	static final String[] HOUSE_TONE = {
		"This is felt at once and openly, by both of you.",
		"This grows slowly and gives the bond something to hold on to.",
		"This works quietly, through thoughts and small daily moments.",
	};
	/** the meeting of two elements, index [min][max] */
	static final String[][] ELEMENTS = {
		{"Two fire signs: passion and enthusiasm come easily, and so do quarrels that burn out fast.",
			"Fire and earth: one rushes ahead, the other wants solid ground; patience turns this into a strong team.",
			"Fire and air: air feeds the flame; you inspire each other and rarely get bored.",
			"Fire and water: strong feelings on both sides, but one heats and the other cools; gentleness is needed."},
		{null, "Two earth signs: you share a love of stability, comfort and work well done.",
			"Earth and air: the practical meets the abstract; each can teach the other what they lack.",
			"Earth and water: water nourishes earth; a caring, protective and lasting match."},
		{null, null, "Two air signs: a meeting of minds, full of talk, ideas and freedom.",
			"Air and water: reason meets feeling; it takes effort to understand each other's language."},
		{null, null, null, "Two water signs: deep intuition and empathy, sometimes too many moods at once."},
	};
	static final String[] MODALITY = {"cardinal", "fixed", "mutable"};
	static final String[] MODALITY_TRAIT = {"start things", "hold on and finish things", "adapt and change course"};
	/** the meeting of two Sun signs by their distance, 0 (same sign) to 6 (opposite signs) */
	static final String[] DISTANCE = {
		"You share the same Sun sign: you recognise yourselves in each other, the good and the bad.",
		"Your Sun signs are neighbours: different natures that can learn a lot from each other.",
		"Your Sun signs are in sextile: a friendly, easy match that grows with shared plans.",
		"Your Sun signs are in square: a lively tension that drives you both, if you keep respect.",
		"Your Sun signs are in trine: a natural harmony, you feel at ease together.",
		"Your Sun signs are in quincunx: you need some adjustments to understand each other's needs.",
		"Your Sun signs are opposite: a strong attraction of complementary natures.",
	};
	/** the karmic groups: title, meaning of a contact, and the line for no contact */
	static final String[] KARMIC_TITLE = {
		"Saturn contacts: lessons and duty",
		"Contacts of the Moon's nodes: a shared path",
		"Venus and Mars: attraction",
		"Sun and Moon: the bond of the heart",
	};
	static final String[] KARMIC_MEANING = {
		"Saturn brings a sense of old debts: one of you may feel responsible for the other.",
		"The nodes point to a meeting that feels fated, as if you had known each other before.",
		"Venus and Mars are the classic pull of attraction between two people.",
		"Sun and Moon together are the oldest sign of a lasting bond.",
	};
	static final String[] KARMIC_NONE = {
		"No Saturn contact links your charts: the relationship carries no heavy duty from the past.",
		"No contact of the Moon's nodes links your charts: your paths meet by choice more than by fate.",
		"No Venus and Mars contact links your charts: attraction has to be built by other means.",
		"No Sun and Moon contact links your charts: the bond of the heart comes from other planets.",
	};
	static final String[] KARMIC_THEME = {"lessons and duty", "a shared path", "attraction", "the bond of the heart"};
	/** a colour for each body in the picture, index as Chart.BODIES */
	static final Color[] BODY_COLOR = {
		new Color(240, 180, 0), new Color(150, 150, 170), new Color(90, 170, 70), new Color(230, 90, 160),
		new Color(210, 40, 30), new Color(140, 80, 200), new Color(90, 70, 40), new Color(0, 170, 190),
		new Color(40, 90, 210), new Color(20, 20, 20),
	};
	static final Color[] ELEMENT_COLOR = {
		new Color(250, 215, 200), new Color(225, 235, 200), new Color(250, 245, 205), new Color(205, 225, 245),
	};

	static void register(Server s) {
		s.on("addNewPart", a -> addPartner(s, a));
		s.on("getPartners", a -> {
			Account acc = s.login(a[1], a[2]);
			if (!acc.id.equals(a[3])) throw new Server.Refused(403, "not this account");
			Json answer = new Json().put("number", acc.partners.size());
			for (int i = 0; i < acc.partners.size(); i++) {
				Person p = acc.partners.get(i);
				answer.put(String.valueOf(i), new Json().put("id", p.id).put("prenume", p.first).put("nume", p.last)
					.put("data", p.month + "/" + p.day + "/" + p.year).put("matchpercent", String.valueOf(match(acc, p)))
					.put("platit", acc.bought.contains(p.id) ? "DA" : "NU"));
			}
			return answer;
		});
		s.on("getCompText", a -> {
			Account acc = account(s, a[1]);
			Person p = partner(acc, a[2]);
			Json answer = new Json().put("name", "getCompText");
			if (!acc.bought.contains(p.id)) return answer.put("cumparat", "NU");
			return compatibility(acc, p, answer.put("cumparat", "DA"));
		});
		s.on("getKarmText", a -> {
			Account acc = account(s, a[1]);
			Person p = partner(acc, a[2]);
			Json answer = new Json().put("name", "getKarmText");
			if (!acc.bought.contains(p.id)) return answer.put("cumparat", "NU");
			return karmic(acc, p, answer.put("cumparat", "DA"));
		});
		s.on("getCompPic", a -> {
			Account acc = s.login(a[1], a[2]);
			return picture(Chart.of(acc), Chart.of(partner(acc, a[3])));
		});
		s.on("buyCompAnd", a -> {
			Account acc = s.accounts.get(a[1]);
			boolean ok = acc != null && a.length == 4 && find(acc, a[2]) != null && a[3].matches("AND-C[0-9]+");
			if (ok) acc.bought.add(a[2]);
			return new Json().put("name", "buyCompAnd").put("error", ok ? "OK" : "Error");
		});
	}

	/** addNewPart##first##last##usr_id##M - D - YYYY##HH:MM##sexno##country##state##city##gmt */
	static Json addPartner(Server s, String[] a) {
		Json answer = new Json().put("name", "newPart");
		Account acc = a.length == 11 ? s.accounts.get(a[3]) : null;
		if (acc == null || a[1].isBlank() || a[2].isBlank()) return answer.put("status", "Error");
		Person p = new Person();
		try {
			p.first = a[1].trim();
			p.last = a[2].trim();
			p.setBirth(a[4], a[5], a[7], a[8], a[9], a[10]);
			LocalDate.of(p.year, p.month, p.day);
			LocalTime.of(p.hour, p.minute);
			p.gmtMinutes();
		} catch (RuntimeException e) {
			return answer.put("status", "Error");
		}
		p.id = String.valueOf(++acc.lastPartnerId);
		acc.partners.add(p);
		return answer.put("status", "OK");
	}

	static Account account(Server s, String id) {
		Account acc = s.accounts.get(id);
		if (acc == null) throw new Server.Refused(404, "unknown account");
		return acc;
	}

	static Person find(Account acc, String id) {
		for (Person p : acc.partners)
			if (p.id.equals(id)) return p;
		return null;
	}

	static Person partner(Account acc, String id) {
		Person p = find(acc, id);
		if (p == null) throw new Server.Refused(404, "unknown partner");
		return p;
	}

	/** the weight of an aspect: from 0.25 at its largest orb to 1 when exact */
	static double weight(Chart.Aspect x) {
		return 0.25 + 0.75 * x.strength();
	}

	/** 1..99: harmonious against tense contacts between the two natal charts, weighted by orb */
	static int match(Person holder, Person partner) {
		double h = 0, t = 0;
		for (Chart.Aspect x : Chart.aspects(Chart.of(holder), Chart.of(partner))) {
			if (x.harmonious) h += weight(x);
			else t += weight(x);
		}
		long m = Math.round(50 + 50 * (h - t) / (h + t + 2));
		return (int) Math.max(1, Math.min(99, m));
	}

	/** The first name, safe inside an HTML fragment that goes through String.format. */
	static String name(Person p) {
		return p.first.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("%", "");
	}

	static String ordinal(int n) {
		return n + (n == 1 ? "st" : n == 2 ? "nd" : n == 3 ? "rd" : "th");
	}

	static Json compatibility(Account acc, Person p, Json answer) {
		Chart me = Chart.of(acc), other = Chart.of(p);
		String who = name(p);
		int s1 = me.sign(Chart.SUN), s2 = other.sign(Chart.SUN);
		int d = Math.floorMod(s2 - s1, 12);
		int e1 = Math.min(s1 % 4, s2 % 4), e2 = Math.max(s1 % 4, s2 % 4);
		String pace = s1 % 3 == s2 % 3
			? "You are both " + MODALITY[s1 % 3] + " signs: you both like to " + MODALITY_TRAIT[s1 % 3] + ", and you move at the same pace."
			: "Your " + MODALITY[s1 % 3] + " sign likes to " + MODALITY_TRAIT[s1 % 3] + ", the " + MODALITY[s2 % 3] + " sign of " + who
				+ " likes to " + MODALITY_TRAIT[s2 % 3] + ": together you can cover each other's gaps.";
		String zodiac = DISTANCE[Math.min(d, 12 - d)] + " " + ELEMENTS[e1][e2] + " " + pace;
		answer.put("zodiicomp_title", "Your Sun in " + Chart.SIGNS[s1] + ", " + who + "'s Sun in " + Chart.SIGNS[s2]);
		answer.put("zodiicomp", zodiac);

		List<String> titles = new ArrayList<>(), descs = new ArrayList<>();
		for (int i = 0; i < Chart.BODIES.length; i++) {
			int h = Chart.house(other.asc, me.lon[i]);
			titles.add("Your " + Chart.BODIES[i] + " in " + who + "'s " + ordinal(h) + " house");
			descs.add("You bring " + GIFT[i] + " into " + who + "'s " + AREA[h - 1] + ". " + HOUSE_TONE[(h - 1) % 3]);
		}
		answer.put("planets_1-2_title", "Your planets in the houses of " + who);
		answer.put("planets_1-2_desc_title", titles).put("planets_1-2_desc", descs);

		titles = new ArrayList<>();
		descs = new ArrayList<>();
		for (int i = 0; i < Chart.BODIES.length; i++) {
			int h = Chart.house(me.asc, other.lon[i]);
			titles.add(who + "'s " + Chart.BODIES[i] + " in your " + ordinal(h) + " house");
			descs.add(who + " brings " + GIFT[i] + " into your " + AREA[h - 1] + ". " + HOUSE_TONE[(h - 1) % 3]);
		}
		answer.put("planets_2-1_title", "The planets of " + who + " in your houses");
		answer.put("planets_2-1_desc_title", titles).put("planets_2-1_desc", descs);

		List<Chart.Aspect> aspects = Chart.aspects(me, other);
		int h = 0, t = 0;
		List<String> lines = new ArrayList<>();
		for (Chart.Aspect x : aspects) {
			if (x.harmonious) h++;
			else t++;
			lines.add(contact(x, who));
		}
		if (lines.isEmpty()) lines.add("No close contact links the planets of your charts.");
		String balance = h > t ? "the easy contacts outweigh the tense ones: the relationship flows naturally."
			: h < t ? "the tense contacts outweigh the easy ones: the relationship asks for effort, and gives strength in return."
			: "easy and tense contacts are in balance: harmony and challenge go hand in hand.";
		answer.put("aspects_title", "Aspects between your planets and those of " + who);
		answer.put("aspects_desc", "Your charts are linked by " + h + " harmonious and " + t + " tense contacts; " + balance);
		answer.put("aspects_det_desc", lines);
		return answer;
	}

	/** e.g. "Your Venus trine Anna's Mars" */
	static String contactTitle(Chart.Aspect x, String who) {
		return "Your " + Chart.BODIES[x.body1] + " " + x.kind + " " + who + "'s " + Chart.BODIES[x.body2];
	}

	/** One sentence on a cross aspect: the holder's body1 and the partner's body2. */
	static String contact(Chart.Aspect x, String who) {
		String strength = x.strength() > 0.7 ? "A strong" : x.strength() > 0.35 ? "A clear" : "A mild";
		return "<b>" + contactTitle(x, who) + "</b> (orb " + String.format(Locale.ROOT, "%.1f", x.orb) + " degrees). "
			+ strength + (x.harmonious ? " harmonious" : " tense") + " contact links your " + GIFT[x.body1] + " with "
			+ who + "'s " + GIFT[x.body2] + (x.harmonious ? ": here you support each other without trying."
			: ": here you rub against each other, and learn from it.");
	}

	/** the karmic group of a cross aspect (0 Saturn, 1 nodes, 2 Venus-Mars, 3 Sun-Moon), or -1 */
	static int group(Chart.Aspect x) {
		int a = x.body1, b = x.body2;
		if (a == Chart.SATURN || b == Chart.SATURN) return 0;
		if (a == Chart.NODE || b == Chart.NODE) return 1;
		if (a == Chart.VENUS && b == Chart.MARS || a == Chart.MARS && b == Chart.VENUS) return 2;
		if (a == Chart.SUN && b == Chart.MOON || a == Chart.MOON && b == Chart.SUN) return 3;
		return -1;
	}

	static Json karmic(Account acc, Person p, Json answer) {
		String who = name(p);
		List<Chart.Aspect> aspects = Chart.aspects(Chart.of(acc), Chart.of(p));
		double[] weight = new double[4];
		int[] easy = new int[4], hard = new int[4];
		for (int g = 0; g < 4; g++) {
			List<String> titles = new ArrayList<>(), descs = new ArrayList<>();
			for (Chart.Aspect x : aspects) {
				if (group(x) != g) continue;
				weight[g] += weight(x);
				if (x.harmonious) easy[g]++;
				else hard[g]++;
				titles.add(contactTitle(x, who));
				descs.add(KARMIC_MEANING[g] + " Here it ties your " + GIFT[x.body1] + " to " + who + "'s " + GIFT[x.body2] + ". "
					+ (x.harmonious ? "This " + x.kind + " works as a support that grows with time."
					: "This " + x.kind + " works as a test that asks both of you to grow."));
			}
			if (titles.isEmpty()) {
				titles.add("No such contact");
				descs.add(KARMIC_NONE[g]);
			}
			String n = "aspects_" + (g + 1);
			answer.put(n + "_title", KARMIC_TITLE[g]).put(n + "_desc_title", titles).put(n + "_desc", descs);
		}
		int strongest = 0, count = 0, good = 0;
		for (int g = 0; g < 4; g++) {
			if (weight[g] > weight[strongest]) strongest = g;
			count += easy[g] + hard[g];
			good += easy[g];
		}
		String result;
		if (count == 0) {
			result = "Few karmic ties link you and " + who + ": this relationship is a fresh page, written by your own choices.";
		} else {
			result = "Karmic ties between you and " + who + ": " + count + " contacts, " + good + " supportive and "
				+ (count - good) + " testing. The strongest theme is " + KARMIC_THEME[strongest] + ". "
				+ (2 * good > count ? "Mostly this is a bond that helps you both."
				: 2 * good < count ? "Mostly this is a bond that teaches you both through trials."
				: "Help and trial are evenly shared in this bond.");
		}
		return answer.put("aspects_result", result);
	}

	/**
	 * Two wheels of twelve sign sectors, the ascendant of the holder on the left: the holder's
	 * bodies as dots on the inner ring, the partner's as diamonds on the outer ring, and lines
	 * between bodies in aspect, green when harmonious and red when tense. Shapes only, no text.
	 */
	static byte[] picture(Chart me, Chart other) throws IOException {
		int size = 480;
		double c = size / 2.0, rOut = 232, rMid = 192, rIn = 152;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size, size);
		// sign sectors: Aries starts at 0 degrees; the screen angle of a longitude is 180 + lon - asc
		for (double r : new double[] {rOut, rMid}) {
			for (int s = 0; s < 12; s++) {
				Color e = ELEMENT_COLOR[s % 4];
				g.setColor(r == rOut ? e : new Color((e.getRed() + 255) / 2, (e.getGreen() + 255) / 2, (e.getBlue() + 255) / 2));
				g.fill(new Arc2D.Double(c - r, c - r, 2 * r, 2 * r, 180 + s * 30 - me.asc, 30, Arc2D.PIE));
			}
		}
		g.setColor(Color.WHITE);
		g.fill(new Ellipse2D.Double(c - rIn, c - rIn, 2 * rIn, 2 * rIn));
		g.setColor(Color.GRAY);
		g.setStroke(new BasicStroke(1f));
		for (double r : new double[] {rOut, rMid, rIn})
			g.draw(new Ellipse2D.Double(c - r, c - r, 2 * r, 2 * r));
		for (int s = 0; s < 12; s++) {
			double[] p = point(c, rIn, s * 30, me.asc), q = point(c, rOut, s * 30, me.asc);
			g.draw(new Line2D.Double(p[0], p[1], q[0], q[1]));
		}
		// the holder's ascendant
		g.setColor(Color.DARK_GRAY);
		g.setStroke(new BasicStroke(2f));
		g.draw(new Line2D.Double(c - rIn, c, c - rIn + 24, c));
		// aspects as chords of the inner circle
		g.setStroke(new BasicStroke(1.5f));
		for (Chart.Aspect x : Chart.aspects(me, other)) {
			double[] p = point(c, rIn, me.lon[x.body1], me.asc), q = point(c, rIn, other.lon[x.body2], me.asc);
			g.setColor(x.harmonious ? new Color(30, 150, 60) : new Color(200, 40, 40));
			g.draw(new Line2D.Double(p[0], p[1], q[0], q[1]));
		}
		for (int i = 0; i < Chart.BODIES.length; i++) {
			double[] p = point(c, (rMid + rIn) / 2, me.lon[i], me.asc);
			g.setColor(BODY_COLOR[i]);
			g.fill(new Ellipse2D.Double(p[0] - 7, p[1] - 7, 14, 14));
			g.setColor(Color.BLACK);
			g.draw(new Ellipse2D.Double(p[0] - 7, p[1] - 7, 14, 14));
			double[] q = point(c, (rOut + rMid) / 2, other.lon[i], me.asc);
			Polygon diamond = new Polygon();
			diamond.addPoint((int) q[0], (int) q[1] - 9);
			diamond.addPoint((int) q[0] + 9, (int) q[1]);
			diamond.addPoint((int) q[0], (int) q[1] + 9);
			diamond.addPoint((int) q[0] - 9, (int) q[1]);
			g.setColor(BODY_COLOR[i]);
			g.fill(diamond);
			g.setColor(Color.BLACK);
			g.draw(diamond);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** the screen point of a longitude on a circle of radius r, the ascendant on the left */
	static double[] point(double c, double r, double lon, double asc) {
		double a = Math.toRadians(180 + lon - asc);
		return new double[] {c + r * Math.cos(a), c - r * Math.sin(a)};
	}
}
