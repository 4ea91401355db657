/*
 * Strips a string down to ASCII letters and digits, so "a-b 1!" becomes "ab1".
 */
package unnamed;

public final class AlphanumericStringFilter
extends StringFilter {
	@Override
	public final String filter(String s) {
		if(s == null)
			return null;
		int        i, l = s.length();
		char       c;
		StringBuilder sb = new StringBuilder(l);
		for(i = 0; i < l; i++) {
			c = s.charAt(i);
			if(c <= 'z' && (
				c >= 'a'
				||
				c >= 'A' && c <= 'Z'
				||
				c <= '9' && c >= '0')) 
				sb.append(c);
		}
		s = sb.toString();
		// Null input and a result with nothing left both come back as null, never as an empty
		// string.
		return s.isEmpty() ? null : s;
	}
}
