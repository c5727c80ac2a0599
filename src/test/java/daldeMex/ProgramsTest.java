/*
 * Runs annotationReferenceCreator and gtfbuilder on the TestData inputs and checks what they write
 * against bases cut from TestData's chromosomes. The programs read and write fixed file names in
 * the working directory, so each test first writes its inputs there.
 */
package daldeMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

import SolraRia.Gene;
import SolraRia.Isoform;
import SolraRia.TestData;
import savant.data.sources.FastaDataSource;
import savant.data.sources.TabixDataSource;

public class ProgramsTest {

	private static String sequence(String chromosome, int from, int to) {
		// substring is 0-based and excludes its end, so BED start and end values can be passed
		// unchanged.
		return (chromosome.equals("chr1") ? TestData.CHR1 : TestData.CHR2).substring(from, to);
	}

	/** The BED record's blocks joined: the bases [start+position, start+position+size). */
	private static String transcript(String[] record) {
		// Blocks are joined in listed order with no reverse complement, so the minus-strand txB
		// records are expected as forward bases.
		String[] sizes = record[5].split(","), starts = record[6].split(",");
		String bases = "";
		for (int i = 0; i < sizes.length; i++) {
			int start = Integer.parseInt(record[1]) + Integer.parseInt(starts[i]);
			bases += sequence(record[0], start, start + Integer.parseInt(sizes[i]));
		}
		return bases;
	}

	private static Object read(String file) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void annotationReferenceCreatorWritesTranscriptsAndPreMRNAsAtTheirOffsets() throws Exception {
		annotationReferenceCreator.main(new String[] { TestData.fasta().getPath(), TestData.bed(true).getPath(), "ref" });

		String written = new String(new GZIPInputStream(new FileInputStream("ref.fa.gz")).readAllBytes());
		assertTrue(written.startsWith(">0\n"));
		// The test expects a single record named 0, so dropping that header and every newline
		// leaves one string that the stored starts and ends index.
		String bases = written.substring(3).replace("\n", "");
		String[][] bed = TestData.BED;
		// Each gene's transcripts are followed by its whole span widened by 150 bases on each
		// side. GENEA's span of 1000–5000, for example, becomes 850–5150. The isoform for that
		// span carries the gene name.
		List<String> expected = Arrays.asList(transcript(bed[0]), transcript(bed[1]), sequence("chr1", 850, 5150),
				transcript(bed[2]), transcript(bed[3]), transcript(bed[4]), sequence("chr1", 7850, 12150),
				transcript(bed[5]), sequence("chr2", 1850, 6150));
		List<Long> starts = (List<Long>) read("RhesusPre.isostarts");
		List<Long> ends = (List<Long>) read("RhesusPre.isoends");
		List<Isoform> isoforms = (List<Isoform>) read("RhesusPre.isof");
		assertEquals(expected.size(), isoforms.size());
		for (int k = 0; k < expected.size(); k++) {
			assertEquals(expected.get(k), bases.substring(starts.get(k).intValue(), ends.get(k).intValue()));
			// Every entry must be followed by exactly 2080 N bases.
			assertEquals("N".repeat(2080), bases.substring(ends.get(k).intValue(), ends.get(k).intValue() + 2080));
		}
		assertEquals(Arrays.asList("txA1", "txA2", "GENEA", "txB1", "txB2", "txB3", "GENEB", "txC", "GENEC"),
				isoforms.stream().map(Isoform::getName).toList());
	}

	@Test
	public void genesWithoutNameColumnAreNumberedAndTheLastRecordOpensAGene() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured to look for the message, and the finally block restores it
		// even when the call throws.
		System.setOut(new PrintStream(printed));
		ArrayList<Gene> genes;
		try {
			genes = annotationReferenceCreator.buildGenesFromBEDTABIX(new FastaDataSource(TestData.fasta().toURI(), null),
					new TabixDataSource(TestData.bed(false).toURI()), "chr1");
		} finally {
			System.setOut(console);
		}
		assertTrue(printed.toString().contains("Genes names not found"));
		assertEquals(Arrays.asList("chr1gene0", "chr1gene1"), genes.stream().map(Gene::getName).toList());
		// records overlapping, or within 3 bases, join one gene; BED numbers are kept
		assertEquals(Arrays.asList(1000, 5000, 8000, 12000), Arrays.asList(genes.get(0).startpos(), genes.get(0).endpos(), genes.get(1).startpos(), genes.get(1).endpos()));
	}

	@Test
	public void gtfbuilderWritesFirstChromosomeIsoformsWithExonsOfTheirSource() throws Exception {
		// The output folder is created first, because gtfbuilder writes into smallerSim.
		new File("smallerSim").mkdir();
		gtfbuilder.main(new String[] { TestData.fasta().getPath(), TestData.bed(true).getPath() });

		HashMap<String, String[]> sources = new HashMap<String, String[]>();
		for (String[] record : TestData.BED) {
			sources.put(record[3], record);
		}
		List<String> lines = Files.readAllLines(new File("smallerSim/simulatedIsoformsS.gtf").toPath());
		assertTrue(lines.size() > 1);
		// The first line is not checked.
		for (String line : lines.subList(1, lines.size())) {
			String[] fields = line.split("\t");
			// Splitting the attributes on quotes leaves the gene id as the second piece and the
			// transcript id as the fourth.
			String gene = fields[8].split("\"")[1], transcript = fields[8].split("\"")[3];
			assertEquals("chr1", fields[0]);
			assertEquals("exon", fields[2]);
			// Names starting with pre- are skipped, because they have no BED record to check
			// against.
			if (transcript.startsWith("pre-")) {
				continue;
			}
			// a simulated isoform is named after its source, then intronRet or exonSkip
			String[] source = sources.get(transcript.split("intronRet|exonSkip")[0]);
			assertEquals(source[7], gene);
			List<Integer> exonStarts = new ArrayList<Integer>(), exonEnds = new ArrayList<Integer>();
			String[] sizes = source[5].split(","), positions = source[6].split(",");
			for (int i = 0; i < sizes.length; i++) {
				exonStarts.add(Integer.parseInt(source[1]) + Integer.parseInt(positions[i]));
				// Ends are inclusive: txA1's second block starts at 1000 + 1500 = 2500 and ends at
				// 2899.
				exonEnds.add(exonStarts.get(i) + Integer.parseInt(sizes[i]) - 1);
			}
			// The start and end may come from different blocks, so an exon that spans a retained
			// intron still passes.
			assertTrue(line, exonStarts.contains(Integer.parseInt(fields[3])) && exonEnds.contains(Integer.parseInt(fields[4])));
		}
	}
}
