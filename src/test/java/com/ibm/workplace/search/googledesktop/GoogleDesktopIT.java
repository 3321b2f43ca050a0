package com.ibm.workplace.search.googledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IStartup;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import stubs.googledesktop.GoogleDesktopServer;

/**
 * Each job from its start: the host stand-in's Launcher runs the built plug-in in Equinox against the
 * Google Desktop stand-in, through a registry file made for the test.
 */
public class GoogleDesktopIT {

	private static String withNotes;
	private static String withoutNotes;

	/**
	 * Binding port 0 makes the system pick a free port; the socket is closed again before the port
	 * is handed out.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * GoogleDesktopServer.main returns once its HttpServer is started, so the server keeps
	 * answering for the rest of the run. The returned prefix is what a registry search_url holds.
	 */
	private static String serve(String index) throws Exception {
		int port = freePort();
		GoogleDesktopServer.main(new String[] { String.valueOf(port), index });
		return "http://127.0.0.1:" + port + "/search?q=";
	}

	@BeforeClass
	public static void startGoogleDesktop() throws Exception {
		withNotes = serve("stubs/index.xml");
		withoutNotes = serve("stubs/index-nonotes.xml");
	}

	/** The launcher's output past the engine's name, scopes and sort options when those are not asked for. */
	private static String launch(String searchUrl, String... args) throws Exception {
		// A null searchUrl leaves the section without a search_url line, which is how the
		// disabled-engine test is set up.
		File reg = File.createTempFile("registry", ".reg");
		reg.deleteOnExit();
		Files.write(reg.toPath(), ("[HKEY_CURRENT_USER\\Software\\Google\\Google Desktop\\API]\n"
				+ (searchUrl == null ? "" : "\"search_url\"=\"" + searchUrl + "\"\n")).getBytes(StandardCharsets.UTF_8));
		// Starts the current JVM's java with every jar in target/host. The Launcher then loads
		// bundles from target/bundles, since "bundles" is not set.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Dregistry.file=" + reg, "-cp", "target/host/*", "stubs.host.Launcher"));
		command.addAll(Arrays.asList(args));
		// Merging stderr puts any stack trace into the assertion messages. All output is read
		// before waitFor so the child never blocks on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, process.waitFor());
		assertTrue(out, out.startsWith("Engine: Google Desktop\n"));
		return out;
	}

	private static String[] resultLines(String out) {
		// lines[0] is the Columns line, followed by result lines and the counts. Output without
		// "Columns:" makes substring(-1) throw.
		return out.substring(out.indexOf("Columns:")).split("\n");
	}

	@Test
	public void firstPageHasTheWebEntryThenTheNewestHitsAndCountsIt() throws Exception {
		String[] lines = resultLines(launch(withNotes, "--num", "3", "budget"));
		assertEquals("Columns: Title(150) Date(75)", lines[0]);
		assertEquals("[null] Search the Web for \"budget\" |  | http://www.google.com/search?q=budget | null", lines[1]);
		assertTrue(lines[2], lines[2].startsWith("[concept.calendar] Budget meeting | "));
		assertTrue(lines[3], lines[3].startsWith("[concept.chat] Chat with Carol Diaz | "));
		assertEquals("Results: estimated 10, actual 10", lines[4]);
	}

	@Test
	public void laterPagesAreShiftedByOneAndTheEndIsFetchedOneByOne() throws Exception {
		// Five lines means the Columns line, three results and the counts line.
		String[] lines = resultLines(launch(withNotes, "--first", "3", "--num", "3", "budget"));
		assertTrue(lines[1], lines[1].startsWith("[concept.mail] Budget review for Q3 | "));
		assertEquals(5, lines.length);

		// Starting at 8 of 10 hits, only two results come back before the counts line.
		lines = resultLines(launch(withNotes, "--first", "8", "--num", "4", "budget"));
		assertTrue(lines[1], lines[1].startsWith("[file.generic] (No title) | "));
		assertTrue(lines[2], lines[2].startsWith("[concept.web] Finance - Budget planning | "));
		assertEquals("Results: estimated 10, actual 10", lines[3]);
	}

	@Test
	public void notesScopesOnlyWithNotesDocumentsAndTheirCookieIsSearched() throws Exception {
		// With Notes documents indexed, the scopes list notesdoc and history; without them, it
		// ends in notes=Notes.
		String out = launch(withNotes, "--scope", "notesdoc", "budget");
		assertTrue(out, out.contains("\nScopes: all=All notesdoc=Notes Documents email=Mail "));
		assertTrue(out, out.contains(" contacts=Contacts history=Notes History\n"));
		String[] lines = resultLines(out);
		assertTrue(lines[2], lines[2].startsWith("[file.generic] Budget plan | "));
		assertEquals("Results: estimated 2, actual 2", lines[3]);

		out = launch(withoutNotes, "--scope", "EMAIL", "budget");
		assertTrue(out, out.contains("\nScopes: all=All email=Mail "));
		assertTrue(out, out.contains(" contacts=Contacts notes=Notes\n"));
		lines = resultLines(out);
		// The Mail scope adds an Author column and narrows the Date column.
		assertEquals("Columns: Title(150) Date(50) Author(75)", lines[0]);
		assertTrue(lines[2], lines[2].startsWith("[concept.mail] Budget review for Q3 | ") && lines[2].contains(" | Ann Lee | mail://inbox/1042 | Please send"));
		assertEquals("Results: estimated 2, actual 2", lines[3]);
	}

	@Test
	public void sortByRelevanceIsOfferedAndAsked() throws Exception {
		String out = launch(withNotes, "--sort", "relevance", "--num", "2", "budget");
		assertTrue(out, out.contains("\nSort: date=Date (default) relevance=Relevance\n"));
		assertTrue(out, resultLines(out)[2].startsWith("[concept.web] Finance - Budget planning | "));
	}

	@Test
	public void extraTermsAreSearchedWithTheWords() throws Exception {
		// The extra term narrows the hits, but the web entry still names only the words.
		String[] lines = resultLines(launch(withNotes, "--extra", "figures", "budget"));
		assertTrue(lines[1], lines[1].startsWith("[null] Search the Web for \"budget\" | "));
		assertTrue(lines[2], lines[2].startsWith("[concept.mail] Budget review for Q3 | "));
		assertTrue(lines[3], lines[3].startsWith("[concept.task] Send budget figures | "));
		assertEquals("Results: estimated 3, actual 3", lines[4]);
	}

	@Test
	public void withoutSearchUrlTheEngineIsNotEnabled() throws Exception {
		// Nothing follows the Not enabled line: no scopes, columns or search.
		assertEquals("Engine: Google Desktop\nNot enabled\n", launch(null, "budget"));
	}

	@Test
	public void googleDesktopNotAnsweringGivesNoResults() throws Exception {
		// A free port with no server behind it makes the connection fail. search then returns
		// null, yet the scopes are still printed.
		String out = launch("http://127.0.0.1:" + freePort() + "/search?q=", "budget");
		assertTrue(out, out.contains(" notes=Notes\n"));
		assertTrue(out, out.endsWith("\nNo results: the engine did not answer\n"));
	}

	@Test
	public void earlyStartupIsRegisteredAndDoesNothing() throws Exception {
		// Reads the built plugin.xml, checks that the first startup element sits under the
		// org.eclipse.ui.startup extension point, then creates its class and calls earlyStartup,
		// which must return without an exception.
		Element startup = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("target/classes/plugin.xml")).getElementsByTagName("startup").item(0);
		assertEquals("org.eclipse.ui.startup", ((Element) startup.getParentNode()).getAttribute("point"));
		((IStartup) Class.forName(startup.getAttribute("class")).getDeclaredConstructor().newInstance()).earlyStartup();
	}
}
