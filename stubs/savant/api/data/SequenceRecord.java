package savant.api.data;

/**
 * Stand-in for the genome browser's class: the bases of a reference range.
 */
public class SequenceRecord {

	private final byte[] sequence;

	public SequenceRecord(byte[] sequence) {
		this.sequence = sequence;
	}

	public byte[] getSequence() {
		return sequence;
	}
}
