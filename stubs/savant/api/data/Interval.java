package savant.api.data;

/**
 * Stand-in for the genome browser's class: an annotation record's start and end, as the file
 * gives them.
 */
public class Interval {

	private final int start;
	private final int end;

	public Interval(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
