package savant.util;

import savant.api.adapter.RangeAdapter;

/**
 * Stand-in for the genome browser's class: a 1-based range, both ends included.
 */
public class Range implements RangeAdapter {

	private final int from;
	private final int to;

	public Range(int from, int to) {
		this.from = from;
		this.to = to;
	}

	@Override
	public int getFrom() {
		return from;
	}

	@Override
	public int getTo() {
		return to;
	}
}
