/*
 * Runs CufflinksFinalParser end to end on test GTF and BAM files and checks the transcriptome, the
 * read length distribution, the cache file and the single notification to the plug-in. Further
 * tests cover a missing file, how RecordPairMap pairs mates and which pairs get a fragment length,
 * and the harmonizer's smoothing on a tiny array.
 */
package SolraRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.Test;

import htsjdk.samtools.SAMRecord;
import savant.api.event.LocationChangedEvent;
import savant.data.types.BAMIntervalRecord;
import savant.view.tracks.BAMTrack;

public class CufflinksFinalParserTest {

	private final JTextArea textArea = new JTextArea();
	private int told = 0;
	/**
	 * handleEvent is overridden to count notifications instead of drawing charts.
	 */
	private final SolraRiaPlugin listener = new SolraRiaPlugin() {
		@Override
		public void handleEvent(LocationChangedEvent event) {
			told++;
		}
	};

	private CufflinksFinalParser parser(File gtf, BAMTrack track) {
		// Arguments in the plug-in's order: 300 pairs, minimum exon length 800, biggest read 1000,
		// harmonization 3.
		return new CufflinksFinalParser(gtf.getPath(), track, textArea, listener, 300, 800, 1000, 3);
	}

	private static List<String> describe(ArrayList<Chromosome> transcriptome) {
		List<String> description = new ArrayList<String>();
		for (Chromosome chromosome : transcriptome) {
			for (Gene gene : chromosome.getGenes()) {
				for (Isoform isoform : gene.getIsoforms()) {
					description.add(chromosome + ":" + chromosome.startpos() + "-" + chromosome.endpos() + " " + gene.getName() + ":" + gene.startpos() + "-" + gene.endpos() + " cov " + gene.cov()
							+ " " + isoform.getName() + " " + isoform.getExons().size() + " exons, " + isoform.getLength());
				}
			}
		}
		return description;
	}

	@Test
	public void loadParsesEstimatesCachesAndReloadsFromTheCache() throws Exception {
		File gtf = TestData.gtf("load.gtf");
		BAMTrack track = new BAMTrack(TestData.transcriptReads("load.bam"));
		CufflinksFinalParser first = parser(gtf, track);
		first.run();

		// G1's cov 30.5 is the sum of T1's and T2's, added as each isoform joins the gene; isoform
		// lengths are inclusive exon sums.
		List<String> expected = Arrays.asList(
				"chr1:1001-5500 G1:1001-5500 cov 30.5 T1 2 exons, 3000",
				"chr1:1001-5500 G1:1001-5500 cov 30.5 T2 3 exons, 4000",
				"chr2:2001-6500 G2:2001-6500 cov 15.0 T3 2 exons, 3000");
		assertEquals(expected, describe(first.getTranscriptome()));
		ArrayList<Double> distribution = first.getReadsLengthDistribution();
		assertEquals(1000, distribution.size());
		assertEquals(1.0, distribution.stream().mapToDouble(Double::doubleValue).sum(), 1e-9);
		int peak = distribution.indexOf(distribution.stream().max(Double::compare).get());
		assertTrue("peak at " + peak, peak > 270 && peak < 330);
		assertEquals("File loaded\n", textArea.getText());
		// One notification per successful run.
		assertEquals(1, told);
		File cache = new File(gtf + ".data");
		// The cache sits beside the GTF, named by its path plus ".data".
		assertTrue(cache.exists());

		textArea.setText("");
		// The second run, on the same file, must give the same transcriptome and distribution and
		// the same message.
		CufflinksFinalParser second = parser(gtf, track);
		second.run();
		assertEquals("File loaded\n", textArea.getText());
		assertEquals(2, told);
		assertEquals(expected, describe(second.getTranscriptome()));
		assertEquals(distribution, second.getReadsLengthDistribution());

		// a cache holding any other class is refused, and the GTF is parsed and cached again
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cache))) {
			// A File is serializable but not a GTFFinalObject; after the third run the cache must
			// hold a GTFFinalObject again.
			out.writeObject(new File("other"));
		}
		CufflinksFinalParser third = parser(gtf, track);
		third.run();
		assertEquals(expected, describe(third.getTranscriptome()));
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache))) {
			assertTrue(in.readObject() instanceof GTFFinalObject);
		}
	}

	@Test
	public void missingFileIsReportedAndNoOneIsTold() {
		// The track is null, so the run must stop at the missing file before using it.
		parser(new File("nowhere.gtf").getAbsoluteFile(), null).run();
		assertTrue(textArea.getText().startsWith("unable to open file"));
		assertEquals(0, told);
	}

	@Test
	public void matesArePairedByNameAndOnlyUnsplicedPairsOnOneReferenceHaveALength() {
		RecordPairMap map = new RecordPairMap(100);
		// plain covers 1001-1100 and 1201-1300, a fragment of 1300-1001+1 = 300; spliced has an N,
		// apart's mates are on two references and alone has one record, so those three give -1.
		List<SAMRecord> records = new ArrayList<SAMRecord>(TestData.pair("plain", "chr1", 1001, "100M", 1201, "100M"));
		records.addAll(TestData.pair("spliced", "chr1", 1001, "50M500N50M", 1701, "100M"));
		List<SAMRecord> apart = TestData.pair("apart", "chr1", 1001, "100M", 1201, "100M");
		apart.get(1).setReferenceName("chr2");
		records.addAll(apart);
		records.add(TestData.pair("alone", "chr1", 1001, "100M", 1201, "100M").get(0));
		for (SAMRecord record : records) {
			map.add(new BAMIntervalRecord(record));
		}
		// Seven records with four read names give four keys.
		assertEquals(4, map.getTable().size());
		for (MateReads pair : map.getTable().keySet()) {
			String name = pair.getFirst().getSAMRecord().getReadName();
			// The pair's name is the failure message, so a wrong pair is named.
			assertEquals(name, name.equals("plain") ? 300 : -1, pair.lengthIfExon());
		}
	}

	@Test
	public void harmonizerAveragesFromAnUnchangedCopyAndLeavesTheEdges() {
		CufflinksFinalParser parser = parser(new File("x.gtf"), null);
		// With radius 1, index 3 averages the original 3, 6 and 0 to 3, and index 4 averages the
		// original 6, 0 and 3 to 3; reading the new 3 at index 3 would give 2. Index 5 gives 4,
		// and indices 0, 1 and 6 keep their values.
		parser.finalObject.setReadsLengthDistribution(new ArrayList<Double>(Arrays.asList(9.0, 0.0, 3.0, 6.0, 0.0, 3.0, 9.0)));
		parser.harmonizer(1);
		assertEquals(Arrays.asList(9.0, 0.0, 3.0, 3.0, 3.0, 4.0, 9.0), parser.getReadsLengthDistribution());
	}
}
