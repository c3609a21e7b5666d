package standin;

import java.security.SecureRandom;

/**
 * Part of the server stand-in: creating an account (addNewUser), logging in (LogInUser), the
 * password reminder (getPassword) and the account settings (updateUser).
 */
class Accounts {
	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
	private static final SecureRandom random = new SecureRandom();

	static void register(Server s) {
		// addNewUser##first##last##email##M - D - YYYY##HH:MM##sexIndex##country##state##city##gmt
		s.on("addNewUser", a -> {
			if (holder(s, a[3]) != null) return new Json().put("name", "newUser").put("error", "MailExist");
			Account acc = new Account();
			fill(acc, a, 1);
			acc.pass = password();
			acc.id = String.valueOf(++s.lastId);
			s.accounts.put(acc.id, acc);
			return ok("newUser", acc);
		});
		s.on("LogInUser", a -> {
			Account acc = holder(s, a[1]);
			if (acc == null || !acc.pass.equals(a[2])) return new Json().put("name", "LogInUser").put("error", "Failed");
			return ok("LogInUser", acc);
		});
		s.on("getPassword", a -> {
			Account acc = holder(s, a[1]);
			if (acc == null) return new Json().put("name", "getPassword").put("error", "EmailNotFound");
			System.out.println("mail to " + acc.user + ": your password is " + acc.pass);
			return new Json().put("name", "getPassword").put("error", "OK");
		});
		// updateUser##usr_id##usr_pass## then the ten fields of addNewUser
		s.on("updateUser", a -> {
			Account acc = s.accounts.get(a[1]);
			if (acc == null || !acc.pass.equals(a[2])) throw new Server.Refused(403, "wrong id or password");
			Account other = holder(s, a[5]);
			if (other != null && other != acc) return new Json().put("name", "newUser").put("error", "MailExist");
			fill(acc, a, 3);
			return ok("newUser", acc);
		});
	}

	/** The account of that e-mail, ignoring case, or null. */
	private static Account holder(Server s, String email) {
		for (Account acc : s.accounts.values())
			if (acc.user.equalsIgnoreCase(email)) return acc;
		return null;
	}

	/** Sets the form's ten fields, a[i] to a[i + 9]; the account is left as it was if they are refused. */
	private static void fill(Account acc, String[] a, int i) {
		if (a.length < i + 10) throw new IllegalArgumentException("missing fields");
		new Person().setBirth(a[i + 3], a[i + 4], a[i + 6], a[i + 7], a[i + 8], a[i + 9]);
		acc.setBirth(a[i + 3], a[i + 4], a[i + 6], a[i + 7], a[i + 8], a[i + 9]);
		acc.first = a[i];
		acc.last = a[i + 1];
		acc.user = a[i + 2];
		acc.sex = a[i + 5];
	}

	private static String password() {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < 8; k++) sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		return sb.toString();
	}

	/** The answer to a successful addNewUser, LogInUser or updateUser: every account key. */
	static Json ok(String name, Account acc) {
		return new Json().put("name", name).put("error", "OK")
			.put("usr_id", acc.id)
			.put("usr_user", acc.user)
			.put("usr_pass", acc.pass)
			.put("usr_name", acc.first)
			.put("usr_fname", acc.last)
			.put("usr_day", String.valueOf(acc.day))
			.put("usr_month", String.valueOf(acc.month))
			.put("usr_year", String.valueOf(acc.year))
			.put("usr_time", acc.time())
			.put("usr_sex", acc.sex)
			.put("usr_country", acc.country)
			.put("usr_state", acc.state)
			.put("usr_city", acc.city)
			.put("usr_gmt", acc.gmt);
	}
}
