package savant.data.sources;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import htsjdk.samtools.reference.FastaSequenceFile;
import htsjdk.samtools.reference.ReferenceSequence;
import savant.api.adapter.RangeAdapter;
import savant.api.adapter.SequenceDataSourceAdapter;
import savant.api.data.SequenceRecord;
import savant.api.util.Resolution;

/**
 * Stand-in for the genome browser's class: the sequences of a FASTA file, read whole through
 * htsjdk. The index is not used.
 */
public class FastaDataSource implements DataSource<SequenceRecord>, SequenceDataSourceAdapter {

	private final LinkedHashMap<String, byte[]> sequences = new LinkedHashMap<String, byte[]>();

	public FastaDataSource(URI uri, URI index) {
		FastaSequenceFile fasta = new FastaSequenceFile(new File(uri), true);
		ReferenceSequence sequence;
		while ((sequence = fasta.nextSequence()) != null) {
			sequences.put(sequence.getName(), sequence.getBases());
		}
		fasta.close();
	}

	@Override
	public Set<String> getReferenceNames() {
		return sequences.keySet();
	}

	@Override
	public int getLength(String reference) {
		return sequences.get(reference).length;
	}

	/**
	 * One record holding the bases of the range that lie on the sequence.
	 */
	@Override
	public List<SequenceRecord> getRecords(String reference, RangeAdapter range, Resolution resolution, Object filter) {
		byte[] bases = sequences.get(reference);
		int from = Math.max(range.getFrom(), 1);
		int to = Math.min(range.getTo(), bases.length);
		List<SequenceRecord> records = new ArrayList<SequenceRecord>();
		records.add(new SequenceRecord(Arrays.copyOfRange(bases, from - 1, Math.max(to, from - 1))));
		return records;
	}
}
