package savant.api.adapter;

/**
 * Stand-in for the genome browser's class: a 1-based range, both ends included.
 */
public interface RangeAdapter {

	int getFrom();

	int getTo();
}
