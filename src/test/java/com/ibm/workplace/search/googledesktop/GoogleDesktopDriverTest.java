/*
 * Checks GoogleDesktopDriver's conversions without a running framework: Windows file times to
 * dates, the count attribute, result fields and types, and the search URL built from a query.
 * setUp writes a temporary registry file and points "registry.file" at it before building the
 * plug-in and the driver. The "x " ahead of the URL in search_url never shows up in the URLs that
 * getUrl is expected to build.
 */
package com.ibm.workplace.search.googledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.engines.results.SearchResult;
import com.ibm.rcp.search.engines.xml.XMLResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The driver's rules, outside a framework: strings come back as their %key.
 */
public class GoogleDesktopDriverTest {

	/**
	 * Built once in setUp and shared by every test.
	 */
	private static GoogleDesktopDriver driver;

	@BeforeClass
	public static void setUp() throws Exception {
		// The text follows the layout Registry reads: a [HKEY_...] header, then lines of the form
		// "name"="value".
		File reg = File.createTempFile("registry", ".reg");
		reg.deleteOnExit();
		Files.write(reg.toPath(), ("[HKEY_CURRENT_USER\\Software\\Google\\Google Desktop\\API]\n"
				+ "\"search_url\"=\"x http://127.0.0.1:4664/search?q=\"\n").getBytes(StandardCharsets.UTF_8));
		// Registry.getString reads this property on each call and throws RegistryException when it
		// is unset.
		System.setProperty("registry.file", reg.getPath());
		new GoogledesktopPlugin();
		driver = new GoogleDesktopDriver();
	}

	/**
	 * Parses the text and wraps its root element as an XMLResult, the form that parseCount and
	 * parseResult take.
	 */
	private static XMLResult xml(String text) throws Exception {
		return new XMLResult(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
	}

	@Test
	public void parseDateConvertsWindowsTimeAndFallsBackToNow() {
		// Windows time counts 100 ns ticks from 1601, so 116444736000000000 is the Unix epoch.
		// Adding 10,000,000 ticks gives 1000 ms.
		assertEquals(0L, GoogleDesktopDriver.parseDate("116444736000000000").getTime());
		assertEquals(1000L, GoogleDesktopDriver.parseDate("116444736010000000").getTime());
		// Text that is not a number gives the current time, which can only be checked between two
		// clock readings.
		long before = System.currentTimeMillis();
		Date bad = GoogleDesktopDriver.parseDate("yesterday");
		assertTrue(bad.getTime() >= before && bad.getTime() <= System.currentTimeMillis());
	}

	@Test
	public void parseCountGivesMinusOneForBlankOrNonNumbers() throws Exception {
		// The padded value ' 42 ' still parses. Both a missing attribute and a word give -1.
		assertEquals(42, driver.parseCount(xml("<results count=' 42 '/>")));
		assertEquals(-1, driver.parseCount(xml("<results/>")));
		assertEquals(-1, driver.parseCount(xml("<results count='many'/>")));
	}

	@Test
	public void parseResultPrefersDecodedMessageIdAndKeepsFields() throws Exception {
		SearchResult r = driver.parseResult(xml("<result><category>email</category><title> Budget </title>"
				+ "<message_id>mail%3A%2F%2Fa%40b</message_id><url>http://other/</url><snippet>the plan</snippet>"
				+ "<from>Ann</from><time>116444736010000000</time></result>"));
		assertEquals("mail://a@b", r.getUrl());
		assertEquals("concept.mail", r.getType());
		assertEquals("Budget", r.getTitle());
		assertEquals("the plan", r.getDescription());
		assertEquals("Ann", r.getAuthor());
		assertEquals(1000L, r.getDate().getTime());

		// An escaped Windows path decodes to backslashes. An empty title and a blank snippet fall
		// back to %keys, and an empty from gives a null author.
		r = driver.parseResult(xml("<result><url>C:%5Cdocs%5Cnotes.txt</url><title/><snippet> </snippet><from/></result>"));
		assertEquals("C:\\docs\\notes.txt", r.getUrl());
		assertEquals("%GoogleDesktopSearchResults.notitle", r.getTitle());
		assertEquals("%GoogleDesktopSearchResults.nocontextavailable", r.getDescription());
		assertNull(r.getAuthor());

		// A "%" that is not a valid escape leaves the url as it stands instead of failing.
		assertEquals("C:\\docs\\100%.txt", driver.parseResult(xml("<result><url>C:\\docs\\100%.txt</url></result>")).getUrl());
	}

	@Test
	public void parseResultTypeFromCategoryIconPathElseGeneric() throws Exception {
		// web and chat categories name concepts, while file and unknown categories take the type
		// from the url's extension. Icon names map to concepts, including calendar.gif. A path
		// without an extension gives file.generic.
		String[][] cases = {
				{ "<category>web</category><url>http://a/b.html</url>", "concept.web" },
				{ "<category>file</category><url>/docs/plan.doc</url>", "file.doc" },
				{ "<category>chat</category>", "concept.chat" },
				{ "<category>other</category><url>/docs/plan.xls</url>", "file.xls" },
				{ "<icon>outlook_journal</icon>", "concept.journal" },
				{ "<icon>calendar.gif</icon>", "concept.calendar" },
				{ "<icon>contact</icon>", "concept.contact" },
				{ "<icon>task</icon>", "concept.task" },
				{ "<icon>note</icon><url>/docs/a.pdf</url>", "file.pdf" },
				{ "<category>file</category><url>/docs/README</url>", "file.generic" },
		};
		for (String[] c : cases) {
			// The fragment is the assertion message, so a failing case names itself.
			assertEquals(c[0], c[1], driver.parseResult(xml("<result>" + c[0] + "</result>")).getType());
		}
	}

	@Test
	public void getUrlPutsScopeAndSortInFlagsAndAddsCookieAndExtra() throws Exception {
		// The space becomes "+" and "&" becomes %26. With no scope, sort or range, the URL carries
		// num=10, start=0 and flags=8.
		SearchQuery query = new SearchQuery("a b&c");
		assertEquals("http://127.0.0.1:4664/search?q=a+b%26c&num=10&start=0&flags=8&format=xml",
				driver.getUrl(query, 0).toString());

		query.setLocationID("EMAIL");
		query.setSortKey("Relevance");
		query.setProperty("extra", "d");
		query.setRequestedResultRange(9, 5);
		assertEquals("http://127.0.0.1:4664/search?q=a+b%26c+d&num=5&start=9&flags=1072&format=xml",
				driver.getUrl(query, 9).toString());

		query.setLocationID("notesdoc");
		query.setSortKey("date");
		// The Notes scope appends its cookie to the words. flags=8192 has no 48 bits, so date sort
		// adds nothing.
		assertEquals("http://127.0.0.1:4664/search?q=a+b%26c+d+" + GoogleDesktop.NOTES_COOKIE_NOTESDOC
				+ "&num=5&start=9&flags=8192&format=xml", driver.getUrl(query, 9).toString());

		query.setLocationID("history");
		// With extra set to null, an empty term still sits between the words and the cookie, hence
		// "++".
		query.setProperty("extra", null);
		assertEquals("http://127.0.0.1:4664/search?q=a+b%26c++" + GoogleDesktop.NOTES_COOKIE_HISTORY
				+ "&num=5&start=9&flags=4096&format=xml", driver.getUrl(query, 9).toString());
	}
}
