package standin;

/** Part of the server stand-in: birth data of an account holder or a partner, as the forms send it. */
class Person {
	String id;
	String first, last;
	/** day, month (1-12), year, hour and minute of birth, local time */
	int day, month, year, hour, minute;
	String country, state, city;
	/** the form's time zone, e.g. "GMT+02:00" */
	String gmt;
	double lat, lon;

	/** Reads date "M - D - YYYY", time "HH:MM" and the place from the form's fields. */
	void setBirth(String date, String time, String country, String state, String city, String gmt) {
		String[] d = date.split(" - ");
		String[] t = time.split(":");
		this.month = Integer.parseInt(d[0].trim());
		this.day = Integer.parseInt(d[1].trim());
		this.year = Integer.parseInt(d[2].trim());
		this.hour = Integer.parseInt(t[0].trim());
		this.minute = Integer.parseInt(t[1].trim());
		Places.City c = Places.city(country, state, city);
		if (c == null) throw new Server.Refused(400, "unknown city " + city);
		this.country = country;
		this.state = state;
		this.city = city;
		this.gmt = gmt;
		this.lat = c.lat;
		this.lon = c.lon;
	}

	/** The zone offset of the gmt text in minutes, e.g. "GMT-03:30" gives -210. */
	int gmtMinutes() {
		int sign = gmt.charAt(3) == '-' ? -1 : 1;
		String[] hm = gmt.substring(4).split(":");
		return sign * (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]));
	}

	String time() {
		return String.format("%02d:%02d", hour, minute);
	}
}
