package SolraRia;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One gene: its name, chromosome, strand, inclusive span, coverage and isoforms. A null isoform
 * list means no isoforms yet.
 */
public class Gene implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String chromosome;
	private final char strand;
	private int startpos;
	private int endpos;
	private double cov;
	private final ArrayList<Isoform> isoforms;

	public Gene(String name, String chromosome, char strand, int startpos, int endpos, double cov, ArrayList<Isoform> isoforms) {
		this.name = name;
		this.chromosome = chromosome;
		this.strand = strand;
		this.startpos = startpos;
		this.endpos = endpos;
		this.cov = cov;
		// The given list is kept, not copied.
		this.isoforms = (isoforms == null) ? new ArrayList<Isoform>() : isoforms;
	}

	/**
	 * Adds the isoform and its cov to the gene's.
	 */
	public void addIsoform(Isoform isoform) {
		isoforms.add(isoform);
		// cov grows from the constructor's value, which GTFParser sets to 0, so it becomes the sum
		// of its isoforms' cov.
		cov += isoform.getCov();
	}

	/**
	 * A gene from 1001 to 2500 gives 1500.
	 */
	public int length() {
		// Both ends count, as in Chromosome.
		return endpos - startpos + 1;
	}

	public int startpos() {
		return startpos;
	}

	public int endpos() {
		return endpos;
	}

	/**
	 * Nothing keeps startpos at most endpos; GTFParser only widens the span with min and max.
	 */
	public void setStartpos(int startpos) {
		this.startpos = startpos;
	}

	public void setEndpos(int endpos) {
		this.endpos = endpos;
	}

	public String getName() {
		return name;
	}

	public String getChromosome() {
		return chromosome;
	}

	public double cov() {
		return cov;
	}

	public ArrayList<Isoform> getIsoforms() {
		return isoforms;
	}
}
