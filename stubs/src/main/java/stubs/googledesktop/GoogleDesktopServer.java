package stubs.googledesktop;

import com.ibm.rcp.search.engines.xml.XMLResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for Google Desktop's local search service: serves HTTP on 127.0.0.1 at the given port
 * over an index file of result items (see stubs/index.xml), and answers
 * ?q=&num=&start=&flags=&format=xml with the items that hold every word of q and have a type bit
 * of flags, newest first or by word hits, as the page [start, start+num) of
 * &lt;results count="TOTAL"&gt;. Usage: GoogleDesktopServer PORT INDEX_FILE
 */
public class GoogleDesktopServer {

	/** The type bits that GoogleDesktop's FLAG_* send; flags with none of them ask for every type. */
	private static final int TYPE_BITS = 256 | 512 | 1024 | 2048 | 4096 | 8192 | 32768 | 65536 | 131072 | 262144 | 524288;

	private static final int SORT_BY_RELEVANCE = 48;

	public static void main(String[] args) throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[1]))
				.getElementsByTagName("result");
		List<Element> items = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			items.add((Element) nodes.item(i));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> answer(exchange, items));
		server.start();
		System.out.println("Google Desktop stand-in on http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
	}

	private static void answer(HttpExchange exchange, List<Element> items) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		List<String> words = words(params.getOrDefault("q", ""));
		int flags = Integer.parseInt(params.getOrDefault("flags", "0"));
		int types = flags & TYPE_BITS;
		int start = Integer.parseInt(params.getOrDefault("start", "0"));
		int num = Integer.parseInt(params.getOrDefault("num", "10"));

		Map<Element, Integer> wordHits = new HashMap<Element, Integer>();
		for (Element item : items) {
			List<String> text = words(text(item));
			if (text.containsAll(words) && (types == 0 || (Integer.parseInt(tag(item, "flag")) & types) != 0)) {
				text.retainAll(words);
				wordHits.put(item, text.size());
			}
		}
		List<Element> hits = new ArrayList<Element>(wordHits.keySet());
		Comparator<Element> order = Comparator.comparingLong(item -> -Long.parseLong(tag(item, "time")));
		if ((flags & SORT_BY_RELEVANCE) == SORT_BY_RELEVANCE) {
			order = Comparator.comparingInt((Element item) -> -wordHits.get(item)).thenComparing(order);
		}
		hits.sort(order);

		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element results = doc.createElement("results");
			results.setAttribute("count", String.valueOf(hits.size()));
			doc.appendChild(results);
			for (Element item : hits.subList(Math.min(start, hits.size()), Math.min(start + num, hits.size()))) {
				results.appendChild(doc.importNode(item, true));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(body));
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.size());
			try (OutputStream out = exchange.getResponseBody()) {
				body.writeTo(out);
			}
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}

	private static String tag(Element item, String name) {
		return new XMLResult(item).getTagValue(name).trim();
	}

	/** The texts of the item's tags, apart. */
	private static String text(Element item) {
		StringBuilder text = new StringBuilder();
		NodeList tags = item.getChildNodes();
		for (int i = 0; i < tags.getLength(); i++) {
			text.append(tags.item(i).getTextContent()).append(' ');
		}
		return text.toString();
	}

	/** The lower-case words of a text: runs of letters and digits. */
	private static List<String> words(String text) {
		List<String> words = new ArrayList<String>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
		words.remove("");
		return words;
	}
}
