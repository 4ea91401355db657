package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Filter rules: their parts, the URLs they match, the sorting of the rule tables. */
class FilterRulesTest {

	@Test
	void ruleSplitsIntoColumnsAndMatchesUrls() {
		final AdvertisingRule rule = new AdvertisingRule("*.*.*/*ads*/*.gif image/gif");
		assertEquals("*.*.*", rule.getName());
		assertEquals("/*ads*/", rule.getValue());
		assertEquals("*.gif", rule.getComment());
		assertEquals(" image/gif", rule.getSuffix());
		assertEquals("*.*.*/*ads*/*.gif image/gif", rule.getPattern());
		assertTrue(rule.matches(new Url("http://www.example.com/x/ads/b.gif")));
		assertFalse(rule.matches(new Url("http://www.example.com/x/b.gif")));

		final AdvertisingRule domain = new AdvertisingRule("*.example.*");
		assertTrue(domain.matches(new Url("http://www.example.com/any/page.html")));
		assertFalse(domain.matches(new Url("http://www.example2.com/")));
		assertTrue(new AdvertisingRule("*.*.*/*/").matches(new Url("http://127.0.0.1/")));
		assertNull(new CodedEntry(null).getPattern());
	}

	@Test
	void tablesSortByClickedColumn() {
		final List rows = new ArrayList();
		for (final String text : new String[]{"b.x.*", "a.x.*", "c.x.*"}) {
			rows.add(new CodedEntry(text));
		}
		((CodedEntry) rows.get(0)).code = 1;
		((CodedEntry) rows.get(1)).code = 2;
		((CodedEntry) rows.get(2)).code = 0;
		final CodedTableModel model = new CodedTableModel(false);
		model.setRows(rows);
		model.sortBy(0, true);
		assertEquals("c.x.*", model.getValueAt(0, 1));
		model.sortBy(1, false);
		assertEquals("c.x.*", model.getValueAt(0, 1));
		assertEquals("a.x.*", model.getValueAt(2, 1));
		// a click right of the last column sorts by name
		model.sortBy(-1, true);
		assertEquals("a.x.*", model.getValueAt(0, 1));

		final DetailedTableModel session = new DetailedTableModel(false);
		final List rules = new ArrayList();
		rules.add(new ProxyRule("*.b.*", 1, "sid"));
		rules.add(new ProxyRule("*.a.*", 4, "*alias*"));
		((ProxyRule) rules.get(0)).priority = 2;
		session.setRows(rules);
		session.sortBy(4, true);
		assertEquals("*.a.*", session.getValueAt(0, 0));
		session.sortBy(3, false);
		assertEquals("*alias*", session.getValueAt(0, 4));
	}

	@Test
	void setListKeepsCheckedAndUnknownSets() {
		final ChoiceTableModel model = new ChoiceTableModel(null, null);
		model.setValues(new String[]{"default", "news"}, new String[]{"gone", "news"});
		assertEquals(3, model.getRowCount());
		assertArrayEquals(new String[]{"news", "gone"}, model.getValues());
		model.setValues(new String[]{"default"}, null);
		assertNull(model.getValues());
	}
}
