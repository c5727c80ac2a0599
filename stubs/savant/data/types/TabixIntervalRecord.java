package savant.data.types;

import savant.api.data.Interval;

/**
 * Stand-in for the genome browser's class: one line of a tabix-indexed file, its columns in the
 * line's order. The interval keeps the file's numbers.
 */
public class TabixIntervalRecord {

	protected final String[] values;

	public TabixIntervalRecord(String[] values) {
		this.values = values;
	}

	public String getReference() {
		return values[0];
	}

	public Interval getInterval() {
		return new Interval(Integer.parseInt(values[1]), Integer.parseInt(values[2]));
	}

	public String[] getValues() {
		return values;
	}
}
