package savant.data.sources;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import htsjdk.tribble.readers.TabixReader;
import savant.api.adapter.RangeAdapter;
import savant.api.util.Resolution;
import savant.data.types.TabixIntervalRecord;
import savant.data.types.TabixRichIntervalRecord;

/**
 * Stand-in for the genome browser's class: the lines of a bgzipped BED file with its .tbi index,
 * read through htsjdk's tabix reader. The column names are those of the file's last '#' header
 * line, else BED's own.
 */
public class TabixDataSource implements DataSource<TabixIntervalRecord> {

	private static final String[] BED_COLUMNS = { "chrom", "start", "end", "name", "score", "strand", "thickStart", "thickEnd", "itemRgb", "blockCount", "blockSizes", "blockStarts" };

	private final TabixReader reader;
	private String[] columnNames = BED_COLUMNS;

	public TabixDataSource(URI uri) throws IOException {
		reader = new TabixReader(new File(uri).getPath());
		String line;
		while ((line = reader.readLine()) != null && line.startsWith("#")) {
			columnNames = line.substring(1).split("\t");
		}
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	@Override
	public Set<String> getReferenceNames() {
		return new LinkedHashSet<String>(reader.getChromosomes());
	}

	/**
	 * The records overlapping the range, in the file's order.
	 */
	@Override
	public List<TabixIntervalRecord> getRecords(String reference, RangeAdapter range, Resolution resolution, Object filter) throws IOException {
		List<TabixIntervalRecord> records = new ArrayList<TabixIntervalRecord>();
		TabixReader.Iterator it = reader.query(reference + ":" + range.getFrom() + "-" + range.getTo());
		String line;
		while ((line = it.next()) != null) {
			records.add(new TabixRichIntervalRecord(line.split("\t"), columnNames));
		}
		return records;
	}
}
