package savant.api.util;

/**
 * Stand-in for the genome browser's class: the detail asked of a data source.
 */
public enum Resolution {
	LOW, HIGH
}
