package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** The date entry of the update tool: absolute dates with a time before or after the date. */
class DateSpecTest {

	private static DateSpec parse(final String text, final boolean timeFirst) {
		final DateSpec spec = new DateSpec();
		spec.rawText = text;
		spec.year = spec.month = spec.day = spec.hour = spec.minute = -1;
		if (timeFirst) {
			spec.parseTime();
			spec.parseDate();
		} else {
			spec.parseDate();
			spec.parseTime();
		}
		return spec;
	}

	@Test
	void dateAndTimeInEitherOrder() {
		final long expected = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 30).getTimeInMillis();
		final DateSpec dateFirst = parse("24.3.5 10:30", false);
		assertNull(dateFirst.error);
		assertEquals(expected, dateFirst.toMillis());
		final DateSpec timeFirst = parse("10:30 2024.3.5", true);
		assertNull(timeFirst.error);
		assertEquals(expected, timeFirst.toMillis());
		assertEquals("2024.3.5 10:30", timeFirst.getValue());
	}

	@Test
	void relativeSpecCountsBack() {
		final DateSpec spec = new DateSpec();
		spec.year = spec.month = spec.day = spec.hour = spec.minute = -1;
		spec.relativeAmount = 2;
		spec.relativeUnit = 'd';
		final Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_MONTH, -2);
		assertEquals(expected.getTimeInMillis() / 60000, spec.toMillis() / 60000, 1);
		assertEquals("2d", spec.getValue());
	}
}
