package SolraRia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import htsjdk.samtools.AlignmentBlock;
import savant.api.adapter.TrackAdapter;
import savant.api.util.Resolution;
import savant.data.types.BAMIntervalRecord;
import savant.util.Range;

/**
 * The coverage of each isoform of one gene, for the window [start, end] in view. Each read pair of
 * the gene's span is shared among the isoforms whose exons hold every aligned block of both mates,
 * in proportion to the read length distribution at the fragment's length along that isoform. Each
 * share is added over the bases that the pair's reads cover. Value j of an array is base
 * gene start + j.
 */
public class LocalCoverageEstimation {

	private final ArrayList<Isoform> isoforms;
	private final ArrayList<Double[]> probabilities = new ArrayList<Double[]>();
	private final int relativePosition;
	private final long startOfCoverage;
	private final long endOfCoverage;

	public LocalCoverageEstimation(Gene gene, long start, long end, TrackAdapter BAMtrack, ArrayList<Double> distribution) throws IOException {
		this.isoforms = gene.getIsoforms();
		// Gene start minus window start: a gene at 1001 in a window from 1 gives 1000.
		this.relativePosition = (int) (gene.startpos() - start);
		this.startOfCoverage = start;
		this.endOfCoverage = end;
		for (int i = 0; i < isoforms.size(); i++) {
			// One value per gene base. A new Double[] holds nulls, so it is filled with 0.0 before
			// adding.
			Double[] coverage = new Double[gene.length()];
			Arrays.fill(coverage, 0.0);
			probabilities.add(coverage);
		}
		// 100 is only the initial table size.
		RecordPairMap m = new RecordPairMap(100);
		for (Object record : BAMtrack.getDataSource().getRecords(gene.getChromosome(), new Range(gene.startpos(), gene.endpos()), Resolution.HIGH, null)) {
			m.add((BAMIntervalRecord) record);
		}
		for (MateReads pair : m.getTable().keySet()) {
			// A read whose mate is outside the gene's span has no second and is left out.
			if (pair.getSecond() == null) {
				continue;
			}
			List<AlignmentBlock> blocks = new ArrayList<AlignmentBlock>(pair.getFirst().getSAMRecord().getAlignmentBlocks());
			blocks.addAll(pair.getSecond().getSAMRecord().getAlignmentBlocks());
			double[] weights = new double[isoforms.size()];
			double total = 0;
			for (int i = 0; i < isoforms.size(); i++) {
				// Only exon bases between the fragment's ends count, so intron bases add nothing.
				int length = lengthAlong(isoforms.get(i).getExons(), pair.fragmentStart(), pair.fragmentEnd());
				// Lengths beyond the distribution's last index get weight 0 instead of failing on
				// get.
				if (holdsAll(isoforms.get(i).getExons(), blocks) && length < distribution.size()) {
					weights[i] = distribution.get(length);
					total += weights[i];
				}
			}
			// A total of 0 means no isoform takes the pair. It is dropped, which also avoids
			// dividing by zero. Weights 0.3 and 0.1 give shares 0.75 and 0.25.
			for (int i = 0; i < isoforms.size() && total > 0; i++) {
				for (AlignmentBlock block : blocks) {
					for (int pos = block.getReferenceStart(); pos < block.getReferenceStart() + block.getLength(); pos++) {
						// Bases of a block outside the gene span are skipped, so the index stays
						// within the array.
						if (pos >= gene.startpos() && pos <= gene.endpos()) {
							probabilities.get(i)[pos - gene.startpos()] += weights[i] / total;
						}
					}
				}
			}
		}
	}

	private static boolean holdsAll(Exons exons, List<AlignmentBlock> blocks) {
		for (AlignmentBlock block : blocks) {
			int k = 0;
			// A block must lie wholly inside one exon, its last base being start + length - 1. A
			// block across two exons fails.
			while (k < exons.size() && !(exons.getStart(k) <= block.getReferenceStart() && block.getReferenceStart() + block.getLength() - 1 <= exons.getEnd(k))) {
				k++;
			}
			if (k == exons.size()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The bases of the exons between the fragment's first and last base, both counting.
	 */
	private static int lengthAlong(Exons exons, int fragmentStart, int fragmentEnd) {
		int length = 0;
		for (int k = 0; k < exons.size(); k++) {
			// Exons 1001-1500 and 2001-2500 and a fragment 1301-2150 give 200 + 150 = 350.
			length += Math.max(0, Math.min(exons.getEnd(k), fragmentEnd) - Math.max(exons.getStart(k), fragmentStart) + 1);
		}
		return length;
	}

	public ArrayList<Double[]> getProbabilities() {
		return probabilities;
	}

	public ArrayList<Isoform> getIsoforms() {
		return isoforms;
	}

	public int getRelativePosition() {
		return relativePosition;
	}

	public long getStartOfCoverage() {
		return startOfCoverage;
	}

	public long getEndOfCoverage() {
		return endOfCoverage;
	}
}
