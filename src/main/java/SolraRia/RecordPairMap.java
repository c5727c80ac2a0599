package SolraRia;

import java.util.HashMap;

import savant.data.types.BAMIntervalRecord;

/**
 * Pairs the records it is given by read name. Each pair is a key of the table, mapped to itself so
 * that the second mate finds it.
 */
public class RecordPairMap {

	private final HashMap<MateReads, MateReads> table;

	public RecordPairMap(int initialCapacity) {
		this.table = new HashMap<MateReads, MateReads>(initialCapacity);
	}

	public void add(BAMIntervalRecord record) {
		MateReads pair = new MateReads(record);
		// Found by name alone. The new object is dropped when the name is known, and the stored
		// pair takes the record.
		MateReads known = table.get(pair);
		if (known == null) {
			table.put(pair, pair);
		} else {
			known.addMate(record);
		}
	}

	public HashMap<MateReads, MateReads> getTable() {
		return table;
	}
}
