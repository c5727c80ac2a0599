/*
 * Writes the fixed inputs that the tests read from the working directory. It writes a FASTA of two
 * random chromosomes, a bgzipped and tabix-indexed BED, a small GTF and sorted, indexed BAM files.
 * Fixed seeds make every run produce the same bases and reads. pair, bam and header build BAM
 * input by hand, and transcriptReads draws pairs from the GTF exons through place and cigar.
 */
package SolraRia;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.util.BlockCompressedOutputStream;
import htsjdk.tribble.bed.BEDCodec;
import htsjdk.tribble.index.IndexFactory;
import htsjdk.tribble.index.tabix.TabixFormat;

/**
 * Writes the small inputs that the tests run on into the working directory: a FASTA of two
 * chromosomes, a bgzipped and indexed BED12 annotation, a transcript GTF and indexed BAM files.
 */
public class TestData {

	/**
	 * The seeded generator must be declared above CHR1 and CHR2, because static fields start in
	 * text order. CHR1 draws its 20000 bases first, so reordering these fields changes both
	 * sequences.
	 */
	private static final Random random = new Random(7);
	public static final String CHR1 = bases(20000);
	public static final String CHR2 = bases(15000);

	/** chromosome, start, end, name, strand, block sizes, block starts, alternate name */
	public static final String[][] BED = {
		{ "chr1", "1000", "5000", "txA1", "+", "500,400,600", "0,1500,3400", "GENEA" },
		{ "chr1", "1200", "5000", "txA2", "+", "300,600", "0,3200", "GENEA" },
		{ "chr1", "8000", "12000", "txB1", "-", "1000,500,1000", "0,2000,3000", "GENEB" },
		{ "chr1", "8000", "12000", "txB2", "-", "1000,1000", "0,3000", "GENEB" },
		{ "chr1", "8500", "12000", "txB3", "-", "500,500,1000", "0,1500,2500", "GENEB" },
		{ "chr2", "2000", "6000", "txC", "+", "1500,1500", "0,2500", "GENEC" } };

	/** GTF transcripts: chromosome, gene, name, cov, then exon starts and ends, 1-based */
	public static final Object[][] GTF = {
		{ "chr1", "G1", "T1", 20.5, new int[] { 1001, 2500, 4001, 5500 } },
		{ "chr1", "G1", "T2", 10.0, new int[] { 1001, 2500, 2801, 3800, 4001, 5500 } },
		{ "chr2", "G2", "T3", 15.0, new int[] { 2001, 3500, 5001, 6500 } } };

	private static String bases(int length) {
		StringBuilder sequence = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Each base is one of the four letters, drawn uniformly from the shared generator.
			sequence.append("ACGT".charAt(random.nextInt(4)));
		}
		return sequence.toString();
	}

	public static File fasta() throws IOException {
		// The file is overwritten on each call, so tests can call this repeatedly.
		File file = new File("genome.fa").getAbsoluteFile();
		Files.writeString(file.toPath(), ">chr1\n" + CHR1 + "\n>chr2\n" + CHR2 + "\n");
		return file;
	}

	public static File bed(boolean alternateName) throws IOException {
		// The two variants have different names, so files with and without the name column can
		// exist side by side.
		File file = new File(alternateName ? "annotation.bed.gz" : "annotation_noname.bed.gz").getAbsoluteFile();
		try (PrintWriter out = new PrintWriter(new BlockCompressedOutputStream(file))) {
			out.print("#chrom\tstart\tend\tname\tscore\tstrand\tthickStart\tthickEnd\titemRgb\tblockCount\tblockSizes\tblockStarts" + (alternateName ? "\tAlternate name\n" : "\n"));
			for (String[] r : BED) {
				// Score and itemRgb are 0, and thickStart and thickEnd copy start and end.
				// blockCount is the number of sizes, so txA1's "500,400,600" gives 3.
				out.print(String.join("\t", r[0], r[1], r[2], r[3], "0", r[4], r[1], r[2], "0", "" + r[5].split(",").length, r[5], r[6]) + (alternateName ? "\t" + r[7] + "\n" : "\n"));
			}
		}
		// The index is built only after the try block closes the compressed stream, so every block
		// is on disk. It is written beside the data as the file name plus .tbi.
		IndexFactory.createTabixIndex(file, new BEDCodec(), TabixFormat.BED, null).write(new File(file + ".tbi").toPath());
		return file;
	}

	public static File gtf(String name) throws IOException {
		File file = new File(name).getAbsoluteFile();
		// Any file named as the GTF plus .data is removed before writing.
		new File(name + ".data").delete();
		try (PrintWriter out = new PrintWriter(file)) {
			for (Object[] t : GTF) {
				int[] exons = (int[]) t[4];
				String attributes = "gene_id \"" + t[1] + "\"; transcript_id \"" + t[2] + "\"; FPKM \"1.0\"; frac \"0.5\"; cov \"" + t[3] + "\";";
				// The transcript line runs from the first exon start to the last exon end, with
				// all lines on the + strand. T2, for example, gives 1001–5500 and then three exon
				// lines.
				out.println(t[0] + "\tCufflinks\ttranscript\t" + exons[0] + "\t" + exons[exons.length - 1] + "\t1000\t+\t.\t" + attributes);
				for (int i = 0; i < exons.length; i += 2) {
					out.println(t[0] + "\tCufflinks\texon\t" + exons[i] + "\t" + exons[i + 1] + "\t1000\t+\t.\t" + attributes);
				}
			}
		}
		return file;
	}

	public static SAMFileHeader header() {
		SAMFileHeader header = new SAMFileHeader();
		header.addSequence(new SAMSequenceRecord("chr1", CHR1.length()));
		header.addSequence(new SAMSequenceRecord("chr2", CHR2.length()));
		// The coordinate order is what lets the BAM writer build an index.
		header.setSortOrder(SAMFileHeader.SortOrder.coordinate);
		return header;
	}

	/** Two mates of one name; their bases are all A. */
	public static List<SAMRecord> pair(String name, String reference, int start1, String cigar1, int start2, String cigar2) {
		List<SAMRecord> mates = new ArrayList<SAMRecord>();
		for (int i = 0; i < 2; i++) {
			SAMRecord mate = new SAMRecord(header());
			mate.setReadName(name);
			mate.setReferenceName(reference);
			mate.setAlignmentStart(i == 0 ? start1 : start2);
			mate.setCigarString(i == 0 ? cigar1 : cigar2);
			// These are the SAM flags for a proper pair: 99 is the first mate with its mate
			// reversed, and 147 is the reversed second mate.
			mate.setFlags(i == 0 ? 99 : 147);
			mate.setMateReferenceName(reference);
			mate.setMateAlignmentStart(i == 0 ? start2 : start1);
			// The read length counts M operations but not N, so "50M1500N50M" gives 100 bases.
			mate.setReadString("A".repeat(mate.getCigar().getReadLength()));
			mate.setBaseQualityString("I".repeat(mate.getCigar().getReadLength()));
			mates.add(mate);
		}
		return mates;
	}

	public static File bam(String name, List<SAMRecord> records) {
		File file = new File(name).getAbsoluteFile();
		// Passing false for presorted makes the writer sort the records by coordinate itself.
		// setCreateIndex writes an index beside the BAM.
		try (SAMFileWriter writer = new SAMFileWriterFactory().setCreateIndex(true).makeBAMWriter(header(), false, file)) {
			records.forEach(writer::addAlignment);
		}
		return file;
	}

	/** Pairs of 100-base mates drawn from the GTF transcripts, fragments of about 300 bases. */
	public static File transcriptReads(String name) {
		List<SAMRecord> records = new ArrayList<SAMRecord>();
		Random generator = new Random(3);
		// The 900 pairs cycle through the three transcripts, 300 pairs each.
		for (int n = 0; n < 900; n++) {
			Object[] t = GTF[n % 3];
			int[] exons = (int[]) t[4];
			int length = 0;
			for (int i = 0; i < exons.length; i += 2) {
				// Exon ends are inclusive, so T1 is 1500 + 1500 = 3000 bases long.
				length += exons[i + 1] - exons[i] + 1;
			}
			int fragment = (int) Math.round(300 + 20 * generator.nextGaussian());
			// The offset is below length minus fragment, so the second mate always ends inside the
			// transcript. For T1 with a 300-base fragment, the offset stays under 2700.
			int offset = generator.nextInt(length - fragment);
			int[] mate1 = place(exons, offset, 100);
			int[] mate2 = place(exons, offset + fragment - 100, 100);
			records.addAll(pair("r" + n, (String) t[0], mate1[0], cigar(mate1), mate2[0], cigar(mate2)));
		}
		return bam(name, records);
	}

	/** Genomic segments (start, length, start, length...) of the transcript bases from offset. */
	private static int[] place(int[] exons, int offset, int length) {
		List<Integer> segments = new ArrayList<Integer>();
		// position counts the transcript bases in exons before exon i. An exon is used only once
		// the offset falls inside it, and taking bases moves the offset to the next exon's first
		// base.
		for (int i = 0, position = 0; i < exons.length && length > 0; position += exons[i + 1] - exons[i] + 1, i += 2) {
			if (offset < position + exons[i + 1] - exons[i] + 1) {
				// Example for T1 at offset 1450: start is 1001 + 1450 = 2451, and take is min(100,
				// 2500 − 2451 + 1) = 50. The next exon then gives 4001 and 50, so the result is
				// [2451, 50, 4001, 50].
				int start = exons[i] + Math.max(0, offset - position);
				int take = Math.min(length, exons[i + 1] - start + 1);
				segments.add(start);
				segments.add(take);
				length -= take;
				offset += take;
			}
		}
		return segments.stream().mapToInt(Integer::intValue).toArray();
	}

	private static String cigar(int[] segments) {
		String cigar = segments[1] + "M";
		for (int i = 2; i < segments.length; i += 2) {
			// The skipped length is the next start minus the previous segment's end. For the
			// example above, 4001 − 2451 − 50 = 1500, which gives "50M1500N50M".
			cigar += (segments[i] - segments[i - 2] - segments[i - 1]) + "N" + segments[i + 1] + "M";
		}
		return cigar;
	}
}
