package stubs.host;

import com.ibm.rcp.search.engines.data.SearchLocation;
import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.engines.data.SearchSortOption;
import com.ibm.rcp.search.engines.results.SearchResult;
import com.ibm.rcp.search.engines.results.SearchResultPage;
import com.ibm.rcp.search.engines.xml.XMLSearchEngineDelegate;
import com.ibm.rcp.search.ui.ISearchEngineUserInterface;
import com.ibm.rcp.search.ui.ISearchLabelProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Stand-in for the host client's search center, run inside the framework by the Launcher. It builds a
 * query from the command line ([--scope ID] [--sort KEY] [--first N] [--num N] [--extra TERMS] WORDS),
 * hands it to each engine declared at com.ibm.rcp.search.engines whose enablement holds, and gives
 * back what it would show: the engine's name, scopes, sort options, columns, results and counts.
 */
public class SearchCenter {

	public static String search(String[] args) throws CoreException {
		Map<String, String> options = new HashMap<String, String>();
		String words = ""; //$NON-NLS-1$
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("--") && i + 1 < args.length) { //$NON-NLS-1$
				options.put(args[i].substring(2), args[++i]);
			} else {
				words = (words + " " + args[i]).trim(); //$NON-NLS-1$
			}
		}
		SearchQuery query = new SearchQuery(words);
		query.setLocationID(options.get("scope")); //$NON-NLS-1$
		query.setSortKey(options.get("sort")); //$NON-NLS-1$
		query.setProperty("extra", options.get("extra")); //$NON-NLS-1$ //$NON-NLS-2$
		query.setRequestedResultRange(Integer.parseInt(options.getOrDefault("first", "0")), //$NON-NLS-1$ //$NON-NLS-2$
				Integer.parseInt(options.getOrDefault("num", "10"))); //$NON-NLS-1$ //$NON-NLS-2$

		StringBuilder out = new StringBuilder();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.rcp.search.engines")) { //$NON-NLS-1$
			out.append("Engine: ").append(element.getAttribute("name")).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
			IConfigurationElement[] enablement = element.getChildren("enablement"); //$NON-NLS-1$
			if (enablement.length > 0 && ExpressionConverter.getDefault().perform(enablement[0])
					.evaluate(new EvaluationContext(null, query)) != EvaluationResult.TRUE) {
				out.append("Not enabled\n"); //$NON-NLS-1$
				continue;
			}
			XMLSearchEngineDelegate engine = (XMLSearchEngineDelegate) element.createExecutableExtension("class"); //$NON-NLS-1$
			out.append("Scopes:"); //$NON-NLS-1$
			for (SearchLocation location : engine.getLocations()) {
				out.append(' ').append(location.getID()).append('=').append(location.getName());
			}
			out.append("\nSort:"); //$NON-NLS-1$
			for (SearchSortOption sort : engine.getSortOptions()) {
				out.append(' ').append(sort.getKey()).append('=').append(sort.getName()).append(sort.isDefault() ? " (default)" : ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			ISearchLabelProvider labels = ((ISearchEngineUserInterface) engine).getLabelProvider();
			String[] columns = labels.getColumnNames(query);
			int[] sizes = labels.getColumnSizes(query);
			out.append("\nColumns:"); //$NON-NLS-1$
			for (int i = 0; i < columns.length; i++) {
				out.append(' ').append(columns[i]).append('(').append(sizes[i]).append(')');
			}
			out.append('\n');

			SearchResultPage page = engine.search(query);
			if (page == null) {
				out.append("No results: the engine did not answer\n"); //$NON-NLS-1$
			} else {
				for (SearchResult result : page.getResults()) {
					out.append('[').append(result.getType()).append("] "); //$NON-NLS-1$
					for (int i = 0; i < columns.length; i++) {
						out.append(labels.getColumnText(result, i)).append(" | "); //$NON-NLS-1$
					}
					out.append(result.getUrl()).append(" | ").append(labels.getToolTipText(result)).append('\n'); //$NON-NLS-1$
				}
				out.append("Results: estimated ").append(page.getEstimatedNumberOfResults()) //$NON-NLS-1$
						.append(", actual ").append(page.getActualNumberOfResults()).append('\n'); //$NON-NLS-1$
			}
			labels.dispose();
		}
		return out.toString();
	}
}
