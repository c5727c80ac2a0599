package SolraRia;

import savant.api.adapter.RangeAdapter;
import savant.util.Range;

/**
 * An exon where read pairs are sampled: its chromosome and inclusive span.
 */
public class Zone {

	/**
	 * The Chromosome object itself; toRange holds only the span.
	 */
	private final Chromosome reference;
	private final int start;
	private final int end;

	public Zone(Chromosome reference, int start, int end) {
		this.reference = reference;
		this.start = start;
		this.end = end;
	}

	/**
	 * Start and end are both part of the exon.
	 */
	public RangeAdapter toRange() {
		return new Range(start, end);
	}

	public Chromosome getReference() {
		return reference;
	}
}
