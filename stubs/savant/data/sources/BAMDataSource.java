package savant.data.sources;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import savant.api.adapter.RangeAdapter;
import savant.api.util.Resolution;
import savant.data.types.BAMIntervalRecord;

/**
 * Stand-in for the genome browser's class: the alignments of a sorted BAM file with its index,
 * read through htsjdk.
 */
public class BAMDataSource implements DataSource<BAMIntervalRecord> {

	private final SamReader reader;

	public BAMDataSource(File bam) {
		reader = SamReaderFactory.makeDefault().open(bam);
	}

	@Override
	public Set<String> getReferenceNames() {
		Set<String> names = new LinkedHashSet<String>();
		for (SAMSequenceRecord sequence : reader.getFileHeader().getSequenceDictionary().getSequences()) {
			names.add(sequence.getSequenceName());
		}
		return names;
	}

	/**
	 * The alignments overlapping the range.
	 */
	@Override
	public synchronized List<BAMIntervalRecord> getRecords(String reference, RangeAdapter range, Resolution resolution, Object filter) {
		List<BAMIntervalRecord> records = new ArrayList<BAMIntervalRecord>();
		try (SAMRecordIterator it = reader.query(reference, range.getFrom(), range.getTo(), false)) {
			while (it.hasNext()) {
				records.add(new BAMIntervalRecord(it.next()));
			}
		}
		return records;
	}
}
