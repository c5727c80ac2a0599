package savant.api.data;

/**
 * Stand-in for the genome browser's class: the strand of an annotation record.
 */
public enum Strand {
	FORWARD, REVERSE
}
