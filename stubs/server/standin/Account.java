package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Part of the server stand-in: an account, its holder's birth data, login and partners. */
class Account extends Person {
	String user, pass;
	String sex;
	final List<Person> partners = new ArrayList<>();
	/** ids of the partners whose reports were bought */
	final Set<String> bought = new HashSet<>();
	int lastPartnerId = 0;
}
