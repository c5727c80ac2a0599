/*
 * Checks Chromosome's lookups on small hand-built genes: GenesInRange's overlap test with
 * inclusive bounds and its coverage, isoform-count and length filters, and lookForGene's choice of
 * the nearest gene.
 */
package SolraRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ChromosomeTest {

	/**
	 * Isoforms are built with cov 0, so addIsoform leaves the gene's cov at the given value.
	 */
	private static Gene gene(String name, int start, int end, double cov, int isoforms) {
		Gene gene = new Gene(name, "chr1", '+', start, end, cov, null);
		for (int i = 0; i < isoforms; i++) {
			gene.addIsoform(new Isoform(name + i, "chr1", '+', 0, 0, 0, null, null));
		}
		return gene;
	}

	@Test
	public void genesInRangeKeepOverlappingGenesBoundsIncludedThatPassTheFilters() {
		Gene a = gene("a", 100, 199, 5, 2);
		Gene b = gene("b", 200, 299, 1, 1);
		Gene c = gene("c", 300, 1299, 5, 2);
		Chromosome chromosome = new Chromosome("chr1", 100, 1299, new ArrayList<Gene>(Arrays.asList(a, b, c)));

		// 199-200 touches a's last base and b's first, so both count as overlapping.
		assertEquals(Arrays.asList(a, b), chromosome.GenesInRange(199, 200));
		assertEquals(Arrays.asList(c), chromosome.GenesInRange(1299, 5000));
		assertEquals(Arrays.asList(), chromosome.GenesInRange(1300, 5000));
		// The lengths are 100, 100 and 1000: a maximum of 999 drops c, a minimum cov of 2 drops b
		// with cov 1, and a minimum of 2 isoforms drops b with one.
		assertEquals(Arrays.asList(a, b, c), chromosome.GenesInRange(0, 5000, 1, 1, 1000));
		assertEquals(Arrays.asList(a, c), chromosome.GenesInRange(0, 5000, 2, 1, 1000));
		assertEquals(Arrays.asList(a, c), chromosome.GenesInRange(0, 5000, 0, 2, 1000));
		assertEquals(Arrays.asList(a, b), chromosome.GenesInRange(0, 5000, 0, 1, 999));
	}

	@Test
	public void lookForGenePicksTheClosestGeneWithinTenPercentEarliestOnTies() {
		Gene current = gene("current", 1000, 1999, 0, 0);
		Gene tooEarly = gene("tooEarly", 900, 1999, 0, 0);
		Gene near = gene("near", 1010, 1990, 0, 0);
		Gene tie = gene("tie", 990, 2009, 0, 0);
		Gene tooLate = gene("tooLate", 1000, 2099, 0, 0);
		Chromosome chromosome = new Chromosome("chr1", 0, 3000, new ArrayList<Gene>(Arrays.asList(tooEarly, near, tie, tooLate)));

		// Against current 1000-1999, tooEarly and tooLate are each 100 off at one end, a tenth of
		// its 1000 bases, and are refused.
		assertSame(near, chromosome.lookForGene(current));
		chromosome.getGenes().remove(near);
		// sameError is off by 20 and 0 and tie by 10 and 10; putting sameError first shows which
		// of the two the lookup keeps.
		chromosome.getGenes().add(0, gene("sameError", 1020, 1999, 0, 0));
		assertEquals("sameError", chromosome.lookForGene(current).getName());
		assertNull(new Chromosome("chr1", 0, 3000, new ArrayList<Gene>(Arrays.asList(tooEarly, tooLate))).lookForGene(current));
	}
}
