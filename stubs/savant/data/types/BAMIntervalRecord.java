package savant.data.types;

import htsjdk.samtools.SAMRecord;

/**
 * Stand-in for the genome browser's class: one alignment of a BAM file.
 */
public class BAMIntervalRecord {

	private final SAMRecord samRecord;

	public BAMIntervalRecord(SAMRecord samRecord) {
		this.samRecord = samRecord;
	}

	public SAMRecord getSAMRecord() {
		return samRecord;
	}
}
