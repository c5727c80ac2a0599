/*
 * Holds the two results of a load, the transcriptome as a list of chromosomes and the read length
 * distribution, in one serializable object, so both are written and read back together.
 */
package SolraRia;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What CufflinksFinalParser loads and caches in FILE.data: the transcriptome and the read length
 * distribution.
 */
public class GTFFinalObject implements Serializable {

	/**
	 * Changing this value makes objects written under the old one fail to read back as this class.
	 */
	private static final long serialVersionUID = 1L;

	private ArrayList<Chromosome> transcriptome;
	private ArrayList<Double> readsLengthDistribution;

	public ArrayList<Chromosome> getTranscriptome() {
		return transcriptome;
	}

	public void setTranscriptome(ArrayList<Chromosome> transcriptome) {
		this.transcriptome = transcriptome;
	}

	public ArrayList<Double> getReadsLengthDistribution() {
		return readsLengthDistribution;
	}

	public void setReadsLengthDistribution(ArrayList<Double> readsLengthDistribution) {
		this.readsLengthDistribution = readsLengthDistribution;
	}
}
