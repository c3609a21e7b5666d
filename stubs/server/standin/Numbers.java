package standin;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Part of the server stand-in: numerology (getNumText), numerological compatibility of two people
 * (getNumComp) and the biorhythm picture (getBioPic). Texts are in English whatever language is
 * asked, and hold no '%' (the app passes them through String.format).
 */
class Numbers {
	/** Per number 1..9: its figure, its gifts, its shadow, the path it asks for, the theme of a period it rules. */
	private static final String[][] TABLE = {
		{ "Leader", "independence, courage and initiative", "impatience and stubbornness",
			"learning to stand on your own and to start what others only dream about",
			"a time to stand on your own feet, take initiative and make your own decisions" },
		{ "Peacemaker", "tact, patience and a gift for partnership", "shyness and too much dependence on others",
			"learning to cooperate, to listen and to bring people together",
			"a time of partnerships, patience and quiet growth next to others" },
		{ "Communicator", "creativity, humour and a way with words", "scattered energy and moodiness",
			"learning to express yourself and to bring joy to the people around you",
			"a time of self-expression, friendships and creative work" },
		{ "Builder", "order, loyalty and hard work", "rigidity and too much caution",
			"learning to build solid foundations, step by step",
			"a time of steady work, discipline and building a secure base" },
		{ "Adventurer", "curiosity, freedom and quick wit", "restlessness and a fear of commitment",
			"learning to welcome change and to use freedom wisely",
			"a time of change, travel and new experiences" },
		{ "Caretaker", "warmth, responsibility and a sense of beauty", "worry and a wish to control those you love",
			"learning to care for home, family and community without forgetting yourself",
			"a time of family, home and responsibility for others" },
		{ "Seeker", "insight, depth and a love of knowledge", "aloofness and suspicion",
			"learning to look beneath the surface and to trust your inner voice",
			"a time of study, reflection and inner growth" },
		{ "Achiever", "ambition, authority and a sense for money and power", "hardness and a taste for control",
			"learning to use power and material success with fairness",
			"a time of ambition, career and material results" },
		{ "Humanitarian", "compassion, generosity and wide vision", "dreaminess and old regrets",
			"learning to give, to forgive and to let go of what is finished",
			"a time of giving, of completing old cycles and of serving a larger cause" },
	};

	/** Pairs of destiny numbers that rub against each other (the others are neutral unless same or of one family). */
	private static final int[][] CHALLENGING = { { 1, 8 }, { 3, 4 }, { 4, 5 }, { 6, 7 }, { 8, 9 } };

	static void register(Server s) {
		s.on("getNumText", Numbers::numText);
		s.on("getNumComp", Numbers::numComp);
		s.on("getBioPic", Numbers::bioPic);
	}

	// getNumText##D##M##YYYY##name##fname##lang
	static Json numText(String[] a) {
		args(a, 7);
		LocalDate birth = date(a[1], a[2], a[3]);
		String name = a[4] + " " + a[5];
		int destiny = destiny(birth);
		int psychic = reduce(birth.getDayOfMonth());
		int nameNumber = reduce(letters(name, false));
		int personality = reduce(letters(name, true));
		String[] d = TABLE[destiny - 1], p = TABLE[psychic - 1];
		Json j = new Json();
		j.put("destinynumbertitle", "Destiny number: ").put("destinynumber", String.valueOf(destiny));
		j.put("destinynumberdesc", "<i>The " + d[0] + ".</i> Your life path is about " + d[3]
			+ ". Your gifts are " + d[1] + "; watch out for " + d[2] + ".");
		j.put("personalitynumbertitle", "Personality number: ").put("personalitynumber", number(personality));
		j.put("personalitynumberdesc", personality == 0 ? "Your name has no consonants to count." :
			"<i>The " + TABLE[personality - 1][0] + ".</i> The consonants of your name show how others see you at first: "
			+ TABLE[personality - 1][1] + ". Under pressure they may also meet " + TABLE[personality - 1][2] + ".");
		j.put("psychicnumbertitle", "Psychic number: ").put("psychicnumber", String.valueOf(psychic));
		j.put("psychicnumberdesc", "<i>The " + p[0] + ".</i> Your day of birth shows how you see yourself: you value "
			+ p[1] + " in yourself and in the people close to you.");
		j.put("namenumbertitle", "Name number: ").put("namenumber", number(nameNumber));
		j.put("namenumberdesc", nameNumber == 0 ? "Your name has no Latin letters to count." :
			"<i>The " + TABLE[nameNumber - 1][0] + ".</i> Your name carries the vibration of this number: it brings out "
			+ TABLE[nameNumber - 1][1] + " in the way you express yourself and work with others.");
		j.put("stepsnumbertitle", "Life steps");
		j.put("stepsnumberdesc", steps(birth, destiny));
		return j;
	}

	/** Three periods of life ruled by the month, the day and the year; the first ends at age 36 minus the destiny number. */
	private static String steps(LocalDate birth, int destiny) {
		int first = 36 - destiny, second = first + 27;
		int[] n = { reduce(birth.getMonthValue()), reduce(birth.getDayOfMonth()), reduce(birth.getYear()) };
		String[] when = { "Youth, from birth to age " + first, "Maturity, from age " + first + " to " + second,
			"Later years, from age " + second };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			if (i > 0) sb.append("<br />");
			sb.append("<i>").append(when[i]).append(", number ").append(n[i]).append(":</i> ")
				.append(TABLE[n[i] - 1][4]).append('.');
		}
		return sb.toString();
	}

	// getNumComp##D1##M1##Y1##D2##M2##Y2##name1##name2##lang
	static Json numComp(String[] a) {
		args(a, 10);
		int d1 = destiny(date(a[1], a[2], a[3])), d2 = destiny(date(a[4], a[5], a[6]));
		String kind = pair(d1, d2);
		String[] t1 = TABLE[d1 - 1], t2 = TABLE[d2 - 1];
		String desc;
		switch (kind) {
		case "same":
			desc = "You share the same destiny number. You understand each other without many words, "
				+ "because you want the same things from life; the danger is that you also share the same weak spots.";
			break;
		case "harmonious":
			desc = "Your destiny numbers belong to one family. Your aims in life point the same way, "
				+ "so you support each other naturally and grow together.";
			break;
		case "challenging":
			desc = "Your destiny numbers pull in different directions. What one of you needs most can seem a threat to the other, "
				+ "so this bond asks for patience, honest talk and respect for differences.";
			break;
		default:
			desc = "Your destiny numbers are neither close nor opposed. The relationship is what you make of it: "
				+ "with goodwill each can learn what the other does best.";
		}
		desc += "<br /><br />The " + d1 + " (the " + t1[0] + ") brings " + t1[1] + "; the " + d2 + " (the " + t2[0]
			+ ") brings " + t2[1] + ".<br />";
		desc += d1 == d2 ? "Together, watch out for " + t1[2] + "." :
			"Watch out for " + t1[2] + " on one side and " + t2[2] + " on the other.";
		Json j = new Json();
		j.put("title_1", person(a[7], "First person", d1) + "<br />");
		j.put("title_2", person(a[8], "Second person", d2));
		j.put("title_3", "Compatibility: " + kind);
		j.put("desc", desc);
		return j;
	}

	/** "Name: destiny number N, name number M" (the name number only when the name has letters to count). */
	private static String person(String name, String none, int destiny) {
		String shown = html(name.trim());
		int n = reduce(letters(name, false));
		return (shown.isEmpty() ? none : shown) + ": destiny number " + destiny + (n == 0 ? "" : ", name number " + n);
	}

	/** same, harmonious (one of the families 1-5-7, 2-4-8, 3-6-9), challenging or neutral */
	private static String pair(int x, int y) {
		if (x == y) return "same";
		if (family(x) == family(y)) return "harmonious";
		for (int[] c : CHALLENGING)
			if (c[0] == Math.min(x, y) && c[1] == Math.max(x, y)) return "challenging";
		return "neutral";
	}

	private static int family(int n) {
		return n == 1 || n == 5 || n == 7 ? 0 : n == 2 || n == 4 || n == 8 ? 1 : 2;
	}

	// getBioPic##D##M##YYYY
	static byte[] bioPic(String[] a) throws IOException {
		args(a, 4);
		LocalDate birth = date(a[1], a[2], a[3]);
		LocalDate today = LocalDate.now();
		if (birth.isAfter(today)) throw new Server.Refused(400, "birth date in the future");
		int w = 600, h = 400, margin = 20, days = 15;
		double step = (w - 2.0 * margin) / (2 * days), mid = h / 2.0, amp = h / 2.0 - margin;
		long t0 = ChronoUnit.DAYS.between(birth, today);

		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(225, 225, 225));
		for (int i = 0; i <= 2 * days; i++) {
			int x = (int) Math.round(margin + i * step);
			g.drawLine(x, margin, x, h - margin);
		}
		g.setColor(Color.GRAY);
		g.drawLine(margin, (int) mid, w - margin, (int) mid);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(2f));
		int xt = (int) Math.round(margin + days * step);
		g.drawLine(xt, margin / 2, xt, h - margin / 2);

		int[] periods = { 23, 28, 33 };
		Color[] colors = { new Color(220, 40, 40), new Color(40, 90, 220), new Color(30, 160, 60) };
		g.setStroke(new BasicStroke(2.5f));
		for (int k = 0; k < 3; k++) {
			Path2D.Double curve = new Path2D.Double();
			for (int x = margin; x <= w - margin; x++) {
				double t = t0 - days + (x - margin) / step;
				double y = mid - amp * Math.sin(2 * Math.PI * t / periods[k]);
				if (x == margin) curve.moveTo(x, y);
				else curve.lineTo(x, y);
			}
			g.setColor(colors[k]);
			g.draw(curve);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** All digits of the date summed and reduced to 1..9. */
	static int destiny(LocalDate d) {
		return reduce(digits(d.getDayOfMonth()) + digits(d.getMonthValue()) + digits(d.getYear()));
	}

	/** Repeated digit sum, down to one digit (0 stays 0). */
	static int reduce(int n) {
		while (n > 9) n = digits(n);
		return n;
	}

	private static int digits(int n) {
		int s = 0;
		for (; n > 0; n /= 10) s += n % 10;
		return s;
	}

	/** Sum of the letter values (a=1 .. i=9, j=1 ..), diacritics by their base letter; consonants only if asked (y counts as one). */
	static int letters(String text, boolean consonants) {
		String plain = Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD)
			.replace("ß", "ss").replace("æ", "ae").replace("œ", "oe")
			.replace('ø', 'o').replace('ł', 'l').replace('đ', 'd').replace('ı', 'i');
		int sum = 0;
		for (char c : plain.toCharArray()) {
			if (c < 'a' || c > 'z') continue;
			if (consonants && "aeiou".indexOf(c) >= 0) continue;
			sum += (c - 'a') % 9 + 1;
		}
		return sum;
	}

	private static String number(int n) {
		return n == 0 ? "-" : String.valueOf(n);
	}

	/** A typed name made safe to show inside the HTML answer. */
	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("%", "");
	}

	/** The date of day, month and year texts, or an HTTP 400. */
	static LocalDate date(String d, String m, String y) {
		int year = Integer.parseInt(y.trim());
		if (year < 1 || year > 9999) throw new Server.Refused(400, "bad year " + y);
		return LocalDate.of(year, Integer.parseInt(m.trim()), Integer.parseInt(d.trim()));
	}

	private static void args(String[] a, int n) {
		if (a.length != n) throw new Server.Refused(400, a[0] + " needs " + (n - 1) + " arguments");
	}
}
