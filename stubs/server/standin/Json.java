package standin;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the server stand-in: a JSON object written in the order its keys are put. Values:
 * String, Number, Json, Collection, String[].
 */
class Json {
	private final Map<String, Object> values = new LinkedHashMap<>();

	Json put(String key, Object value) {
		values.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(values, sb);
		return sb.toString();
	}

	private static void write(Object v, StringBuilder sb) {
		if (v instanceof Json) {
			write(((Json) v).values, sb);
		} else if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				write(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Collection || v instanceof Object[]) {
			sb.append('[');
			String sep = "";
			for (Object o : v instanceof Collection ? ((Collection<?>) v).toArray() : (Object[]) v) {
				sb.append(sep);
				write(o, sb);
				sep = ",";
			}
			sb.append(']');
		} else if (v instanceof Number) {
			sb.append(v);
		} else {
			sb.append('"');
			for (char c : String.valueOf(v).toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}
}
