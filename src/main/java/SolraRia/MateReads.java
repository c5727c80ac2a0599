package SolraRia;

import htsjdk.samtools.CigarOperator;
import htsjdk.samtools.SAMRecord;
import savant.data.types.BAMIntervalRecord;

/**
 * The mates of one read pair, found by read name. Equality and hashing depend only on the name.
 */
public class MateReads {

	private final String name;
	private BAMIntervalRecord first;
	private BAMIntervalRecord second;

	public MateReads(BAMIntervalRecord first) {
		// The name comes from the first record, which must not be null.
		this.name = first.getSAMRecord().getReadName();
		this.first = first;
	}

	/**
	 * Only the first two records of a name make the pair.
	 */
	void addMate(BAMIntervalRecord mate) {
		// A third record of the same name is ignored.
		if (second == null) {
			second = mate;
		}
	}

	public BAMIntervalRecord getFirst() {
		return first;
	}

	public BAMIntervalRecord getSecond() {
		return second;
	}

	/**
	 * The fragment length, from the leftmost aligned base to the rightmost, both counting, of a
	 * pair whose mates are on one reference and neither spliced; else -1.
	 */
	public long lengthIfExon() {
		if (second == null) {
			return -1;
		}
		// fragmentStart and fragmentEnd need a second mate; only this method checks for it.
		SAMRecord a = first.getSAMRecord();
		SAMRecord b = second.getSAMRecord();
		// N in a CIGAR marks a skipped reference region, so a spliced mate gives -1.
		if (a.getReadUnmappedFlag() || b.getReadUnmappedFlag() || !a.getReferenceName().equals(b.getReferenceName())
				|| a.getCigar().containsOperator(CigarOperator.N) || b.getCigar().containsOperator(CigarOperator.N)) {
			return -1;
		}
		// Mates at 1001 100M and 1201 100M span 1001 to 1300, 300 bases.
		return fragmentEnd() - fragmentStart() + 1;
	}

	/**
	 * The leftmost aligned base of the two mates.
	 */
	public int fragmentStart() {
		return Math.min(first.getSAMRecord().getAlignmentStart(), second.getSAMRecord().getAlignmentStart());
	}

	/**
	 * The rightmost aligned base of the two mates.
	 */
	public int fragmentEnd() {
		return Math.max(first.getSAMRecord().getAlignmentEnd(), second.getSAMRecord().getAlignmentEnd());
	}

	@Override
	public int hashCode() {
		// Only the name counts, so a new pair for a known name finds the stored one in a table.
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return name.equals(((MateReads) obj).name);
	}
}
