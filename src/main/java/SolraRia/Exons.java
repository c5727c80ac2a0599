package SolraRia;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An isoform's exons, in the order they were added, as parallel lists of starts and ends. Equality
 * and hashing depend on the values, so two isoforms with the same exons have equal lists.
 */
public class Exons implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<Integer> starts;
	private final ArrayList<Integer> ends;

	public Exons(ArrayList<Integer> starts, ArrayList<Integer> ends) {
		// The given lists are kept as they are, not copied, so a caller that changes them
		// afterwards changes these exons.
		this.starts = (starts == null) ? new ArrayList<Integer>() : starts;
		this.ends = (ends == null) ? new ArrayList<Integer>() : ends;
	}

	/**
	 * Adds to both lists together so that one index gives the start and end of the same exon.
	 */
	public void add(int start, int end) {
		starts.add(start);
		ends.add(end);
	}

	public int getStart(int i) {
		return starts.get(i);
	}

	public int getEnd(int i) {
		return ends.get(i);
	}

	public int size() {
		return starts.size();
	}

	@Override
	public int hashCode() {
		// Uses the same two lists as equals, so equal exons hash alike.
		return 31 * starts.hashCode() + ends.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Exons other = (Exons) obj;
		return starts.equals(other.starts) && ends.equals(other.ends);
	}
}
