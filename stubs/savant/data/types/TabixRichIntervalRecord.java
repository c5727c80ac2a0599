package savant.data.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import savant.api.data.Block;
import savant.api.data.Strand;

/**
 * Stand-in for the genome browser's class: one BED line, with its name, strand, blocks and the
 * "Alternate name" column. A line without block columns has one block over the whole record.
 */
public class TabixRichIntervalRecord extends TabixIntervalRecord {

	private final String[] columnNames;

	public TabixRichIntervalRecord(String[] values, String[] columnNames) {
		super(values);
		this.columnNames = columnNames;
	}

	public String getName() {
		return values[3];
	}

	/**
	 * Null when the strand is neither + nor -.
	 */
	public Strand getStrand() {
		if (values.length > 5 && values[5].equals("+")) {
			return Strand.FORWARD;
		}
		return (values.length > 5 && values[5].equals("-")) ? Strand.REVERSE : null;
	}

	public List<Block> getBlocks() {
		List<Block> blocks = new ArrayList<Block>();
		if (values.length < 12) {
			blocks.add(new Block(0, getInterval().getEnd() - getInterval().getStart()));
			return blocks;
		}
		String[] sizes = values[10].split(",");
		String[] starts = values[11].split(",");
		for (int i = 0; i < Integer.parseInt(values[9]); i++) {
			blocks.add(new Block(Integer.parseInt(starts[i]), Integer.parseInt(sizes[i])));
		}
		return blocks;
	}

	/**
	 * Null when no column is named "Alternate name".
	 */
	public String getAlternateName() {
		int i = Arrays.asList(columnNames).indexOf("Alternate name");
		return (i < 0 || i >= values.length) ? null : values[i];
	}
}
