package SolraRia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import savant.api.data.SequenceRecord;
import savant.api.util.Resolution;
import savant.data.sources.DataSource;
import savant.util.Range;

/**
 * One transcript: its name, chromosome, strand, the FPKM, frac and cov that the assembler gave it,
 * and its exons. Null exon lists mean no exons yet.
 */
public class Isoform implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String chromosome;
	private final char strand;
	private final double fpkm;
	private final double frac;
	private final double cov;
	/**
	 * Final, but exons are still added through addExon.
	 */
	private final Exons exons;

	public Isoform(String name, String chromosome, char strand, double fpkm, double frac, double cov, ArrayList<Integer> exonStarts, ArrayList<Integer> exonEnds) {
		this.name = name;
		this.chromosome = chromosome;
		this.strand = strand;
		this.fpkm = fpkm;
		this.frac = frac;
		this.cov = cov;
		// Exons keeps the given lists, not copies.
		this.exons = new Exons(exonStarts, exonEnds);
	}

	public void addExon(int start, int end) {
		exons.add(start, end);
	}

	public Exons getExons() {
		return exons;
	}

	/**
	 * Sum of the exon lengths, both ends counting. Exons 100-199 and 300-349 give 150.
	 */
	public int getLength() {
		int length = 0;
		for (int i = 0; i < exons.size(); i++) {
			length += exons.getEnd(i) - exons.getStart(i) + 1;
		}
		return length;
	}

	public String getName() {
		return name;
	}

	public String getChromosome() {
		return chromosome;
	}

	public char getStrand() {
		return strand;
	}

	public double getCov() {
		return cov;
	}

	/**
	 * The exons' bases joined in order. Each exon is read as a BED pair, 0-based start and end
	 * excluded: bases start+1 to end, so an exon gives end-start bases.
	 */
	public byte[] toDNACode(DataSource<SequenceRecord> fastasrc) {
		// An isoform with no exons gives an empty array.
		ByteArrayOutputStream bases = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < exons.size(); i++) {
				// Records are appended in the order the source returns them.
				for (SequenceRecord record : fastasrc.getRecords(chromosome, new Range(exons.getStart(i) + 1, exons.getEnd(i)), Resolution.HIGH, null)) {
					bases.write(record.getSequence());
				}
			}
		} catch (IOException e) {
			// Rethrown unchecked, so callers need no throws clause.
			throw new UncheckedIOException(e);
		}
		return bases.toByteArray();
	}
}
