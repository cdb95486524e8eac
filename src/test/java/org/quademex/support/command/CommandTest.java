/*
 * Unit tests for two Utils helpers. getPage attaches a Page to a PageRequest and forces one page
 * of Page.MAX_RECORDS rows while paging is off. dateRange turns date and time text into an
 * inclusive pair of timestamps. The private helpers print timestamps to the millisecond and build
 * a DateRangeRequest from five strings, so each expectation reads as text.
 */
package org.quademex.support.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.quademex.support.paging.Page;

public class CommandTest {

	/**
	 * Millisecond precision makes the .995 fraction of the end bound visible, not just whole
	 * seconds.
	 */
	private static String text(Timestamp time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(time);
	}

	private static DateRangeRequest range(String date, String beginD, String endD, String beginT, String endT) {
		DateRangeRequest request = new DateRangeRequest();
		request.setDate(date);
		request.setBeginDate(beginD);
		request.setEndDate(endD);
		request.setBeginTime(beginT);
		request.setEndTime(endT);
		return request;
	}

	@Test
	public void pagingOffGivesOnePageOfEveryRow() {
		// An empty anonymous subclass gives an instance to call getPage on.
		Utils utils = new Utils() {};
		PageRequest request = new PageRequest();
		Page page = utils.getPage(request);
		assertSame(page, request.getPage());
		assertEquals(1, page.getPageNo());

		// The reset still happens when paging is switched off after the page is attached: the
		// number set to 3 reads back as 1.
		page.setPageNo(3);
		request.setPaging(false);
		assertEquals(1, page.getPageNo());
		assertEquals(Page.MAX_RECORDS, page.getPageSize());

		// The reverse order. Paging is off before a page numbered 4 is attached, and getPage still
		// resizes it and resets its number to 1.
		PageRequest late = new PageRequest();
		late.setPaging(false);
		Page attached = new Page();
		attached.setPageNo(4);
		late.setPage(attached);
		assertEquals(Page.MAX_RECORDS, utils.getPage(late).getPageSize());
		assertEquals(1, attached.getPageNo());
	}

	@Test
	public void beginAndEndTimesAreInclusiveBounds() {
		Timestamp[] range = Utils.dateRange(range(null, "2026-03-01", "2026-03-03", "08:15", "18:30"));
		assertEquals("2026-03-01 08:15:00.000", text(range[0]));
		assertEquals("2026-03-03 18:30:59.995", text(range[1]));

		// The compact date 20260301 is accepted. In 8::30 the empty minute counts as zero, giving
		// 08:00:30, and a missing end time means the end of the day.
		range = Utils.dateRange(range("", "20260301", "2026-03-03", "8::30", null));
		assertEquals("2026-03-01 08:00:30.000", text(range[0]));
		assertEquals("2026-03-03 23:59:59.995", text(range[1]));

		// The last flag moves the end one day later: end date 03-03 with 18:30:10 gives 03-04
		// 18:30:10.995.
		range = Utils.dateRange("2026-03-01", "2026-03-03", null, "18:30:10", true);
		assertEquals("2026-03-04 18:30:10.995", text(range[1]));
	}

	@Test
	public void singleDateWinsOverBeginAndEnd() {
		Timestamp[] range = Utils.dateRange(range("2026-02-28", "2026-03-01", "2026-03-03", "08:15", "18:30"));
		assertEquals("2026-02-28 00:00:00.000", text(range[0]));
		assertEquals("2026-02-28 23:59:59.995", text(range[1]));
	}

	@Test
	public void missingOrBadFieldGivesToday() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// A missing end date and an impossible one (February 30) both fall back to the whole of
		// today.
		for (DateRangeRequest request : new DateRangeRequest[] { range(null, "2026-03-01", null, null, null),
				range(null, "2026-03-01", "2026-02-30", null, null) }) {
			Timestamp[] range = Utils.dateRange(request);
			assertEquals(today + " 00:00:00.000", text(range[0]));
			assertEquals(today + " 23:59:59.995", text(range[1]));
		}
	}
}
