package savant.api.data;

/**
 * Stand-in for the genome browser's class: one block of a BED record, its position relative to
 * the record's start and its size.
 */
public class Block {

	private final int position;
	private final int size;

	public Block(int position, int size) {
		this.position = position;
		this.size = size;
	}

	public int getPosition() {
		return position;
	}

	public int getSize() {
		return size;
	}
}
