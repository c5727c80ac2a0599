package savant.api.adapter;

/**
 * Stand-in for the genome browser's class: a data source of reference sequences.
 */
public interface SequenceDataSourceAdapter {

	int getLength(String reference);
}
