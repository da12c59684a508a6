package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter that recognizes filenames ending with an arbitrary suffix String.
 * 
 */
public final class SuffixFilter implements FilenameFilter {
	final String suffix;

	public SuffixFilter(final String _suffix) {
		super();
		suffix = _suffix;
	}

	public boolean accept(final File dir, final String name) {
		// The match is case-sensitive, so suffix ".txt" rejects "A.TXT".
		return name.endsWith(suffix);
	}
}
