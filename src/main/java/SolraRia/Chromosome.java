/*
 * Holds a named chromosome's span and its gene list, and answers lookups against those genes. The
 * start and end can only widen, through the two update methods. The range queries filter the list
 * in list order, and lookForGene picks the gene closest to a given one. Equality and hashing use
 * only the name, so two chromosomes with the same name but different genes are equal.
 */
package SolraRia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Chromosome implements Serializable {

	
	private final String name;
	private int startpos;
	private int endpos;
	private final ArrayList<Gene> genes;

	public Chromosome( String name, int startpos, int endpos, ArrayList<Gene> genes) {
		this.name = name;
		this.startpos = startpos;
		this.endpos = endpos;
		if (genes == null) {
			this.genes = new ArrayList<Gene>();
		}
		else {
			// The given list is kept, not copied, so later changes the caller makes to it show
			// here.
			this.genes = genes;
		}
	}

	public Chromosome( Chromosome chrom) {
		this.name = chrom.getName();
		this.startpos = chrom.startpos;
		this.endpos = chrom.endpos;
		if (chrom.getGenes() == null) {
			this.genes = new ArrayList<Gene>();
		}
		else {
			// Both chromosomes then hold the same list object, so addGene on either one is seen by
			// the other.
			this.genes = chrom.getGenes();
		}
	}


	
	public int length() {
		// Both ends count: a span from 10 to 19 gives 10.
		return endpos - startpos + 1;
	}

	public int startpos() {
		return startpos;
	}
	
	public int endpos() {
		return endpos;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Gene> getGenes() {
		return genes;
	}
	
	/**
	 * Only moves the start down: a start of 500 becomes 450 for 450 but stays 500 for 600.
	 * updateendpos does the same upward.
	 */
	public void updatestartpos(int startisoform) {
		if (startisoform < startpos) {
			startpos = startisoform;
		}
	}

	public void updateendpos(int endisoform) {
		if (endisoform > endpos) {
			endpos = endisoform;
		}
	}

	ArrayList<Gene> GenesInRange(long start, long end) {
		Iterator<Gene> it = genes.iterator();
		ArrayList<Gene> concernedGenes= new ArrayList<Gene>();
		while(it.hasNext()) {
			Gene gene = it.next();
			// For a gene whose start is not after its end, this keeps genes that overlap the
			// range: gene 100-200 against range 150-300 passes because 200 >= 150 and 100 <= 300.
			if (((gene.startpos() >= start) || (gene.endpos() >= start)) && ((gene.startpos() <= end) || (gene.endpos() <= end))) {
				concernedGenes.add(gene);
			}
		}
		return concernedGenes;
	}

	ArrayList<Gene> GenesInRange(long start, long end, double mincov, int minIsoformNumber, long maximumLength) {
		Iterator<Gene> it = genes.iterator();
		ArrayList<Gene> concernedGenes= new ArrayList<Gene>();
		while(it.hasNext()) {
			Gene gene = it.next();
			// Same overlap test, and the coverage, isoform count and length limits must also all
			// hold.
			if (((gene.startpos() >= start) || (gene.endpos() >= start)) && ((gene.startpos() <= end) || (gene.endpos() <= end)) && (gene.cov() >= mincov) && (gene.getIsoforms().size() >= minIsoformNumber) && gene.length() <= maximumLength) {
				concernedGenes.add(gene);
			}
		}
		return concernedGenes;
	}


	@Override
	public String toString() {
		return name;
	}



	public void addGene(Gene gene) {
		genes.add(gene);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Chromosome other = (Chromosome) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public Gene lookForGene(Gene currentGene) {
		
		int minError = -1;
		Gene gene = null;
		for (int i = 0 ; i < genes.size() ; i++) {
			// Candidates must lie inside the current gene widened on each side by a tenth of its
			// length; with span 1000-1999 and length 1000, a candidate must start above 900 and
			// end below 2099.
			if ((genes.get(i).startpos() > currentGene.startpos() - 0.1 * currentGene.length()) && (genes.get(i).endpos() < currentGene.endpos() + 0.1 * currentGene.length())) {
				// The score is the sum of both boundary offsets: 1050-1980 scores 50+19=69. The
				// lowest score wins, the first one wins a tie, and null comes back if no gene
				// qualifies.
				int error = Math.abs(genes.get(i).startpos() - currentGene.startpos()) + Math.abs(genes.get(i).endpos() - currentGene.endpos());
				if ((minError == -1) || error < minError) {
					minError = error;
					gene = genes.get(i);
				}
			}
		}
		return gene;
	}


}
