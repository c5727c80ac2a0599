/*
 * Turns a GTF stream into a list of chromosomes holding genes and their isoforms, built line by
 * line through three maps keyed by chromosome name, gene_id and transcript_id. The zones list is a
 * field that parse only adds to, so it grows across calls on one parser.
 */
package SolraRia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Reads a GTF's "transcript" and "exon" lines into chromosomes, genes and isoforms, in the file's
 * order. An exon line whose transcript has no "transcript" line creates the isoform, so a GTF of
 * exon lines only loads too. Exons at least minLengthExon long are kept as zones. parse closes
 * the stream it reads.
 */
public class GTFParser {

	private final int minLengthExon;
	/**
	 * Returned as is by getZones, so callers see the same list that later parse calls extend.
	 */
	private final ArrayList<Zone> zones = new ArrayList<Zone>();

	public GTFParser(int minLengthExon) {
		this.minLengthExon = minLengthExon;
	}

	public ArrayList<Chromosome> parse(InputStream sourceStream) throws IOException {
		// Insertion order is kept, so the returned chromosomes follow the order in which they
		// first appear in the file.
		LinkedHashMap<String, Chromosome> chromosomes = new LinkedHashMap<String, Chromosome>();
		HashMap<String, Gene> genes = new HashMap<String, Gene>();
		HashMap<String, Isoform> isoforms = new HashMap<String, Isoform>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(sourceStream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				// The length check comes before fields[2] is read, so short lines are skipped
				// without an index error.
				if (line.startsWith("#") || fields.length < 9 || !(fields[2].equals("transcript") || fields[2].equals("exon"))) {
					continue;
				}
				// A non-numeric start or end throws NumberFormatException out of parse; the reader
				// is still closed by the try block.
				int start = Integer.parseInt(fields[3]);
				int end = Integer.parseInt(fields[4]);
				char strand = fields[6].charAt(0);
				HashMap<String, String> attributes = parseAttributes(fields[8]);

				Chromosome chromosome = chromosomes.get(fields[0]);
				if (chromosome == null) {
					chromosome = new Chromosome(fields[0], start, end, null);
					chromosomes.put(fields[0], chromosome);
				}
				chromosome.updatestartpos(start);
				chromosome.updateendpos(end);

				String geneId = attributes.get("gene_id");
				// Genes are keyed by gene_id over the whole file, not per chromosome; lines
				// without gene_id get a null key, which HashMap allows, so they all share one
				// gene.
				Gene gene = genes.get(geneId);
				if (gene == null) {
					gene = new Gene(geneId, fields[0], strand, start, end, 0, null);
					genes.put(geneId, gene);
					chromosome.addGene(gene);
				}
				// The gene's span only widens: a gene first seen at 1001-2000 and then an exon at
				// 3001-3500 ends as 1001-3500.
				gene.setStartpos(Math.min(start, gene.startpos()));
				gene.setEndpos(Math.max(end, gene.endpos()));

				String transcriptId = attributes.get("transcript_id");
				Isoform isoform = isoforms.get(transcriptId);
				if (isoform == null) {
					// FPKM, frac and cov come only from the line that creates the isoform; later
					// lines of the same transcript do not change them or the gene's cov.
					isoform = new Isoform(transcriptId, fields[0], strand, number(attributes, "FPKM"), number(attributes, "frac"), number(attributes, "cov"), null, null);
					isoforms.put(transcriptId, isoform);
					gene.addIsoform(isoform);
				}
				if (fields[2].equals("exon")) {
					isoform.addExon(start, end);
					// Inclusive length: with a minimum of 800, an exon 1001-1800 is 800 long and
					// becomes a zone, 1001-1799 does not.
					if (end - start + 1 >= minLengthExon) {
						zones.add(new Zone(chromosome, start, end));
					}
				}
			}
		}
		return new ArrayList<Chromosome>(chromosomes.values());
	}

	/**
	 * Attributes are written as: key "value"; key "value"; ...
	 */
	private static HashMap<String, String> parseAttributes(String column) {
		HashMap<String, String> attributes = new HashMap<String, String>();
		for (String attribute : column.split(";")) {
			// Splits at the first run of whitespace and drops quotes, so gene_id "G1" gives key
			// gene_id and value G1; the empty piece after a final semicolon has one part and is
			// skipped.
			String[] pair = attribute.trim().split("\\s+", 2);
			if (pair.length == 2) {
				attributes.put(pair[0], pair[1].replace("\"", ""));
			}
		}
		return attributes;
	}

	private static double number(HashMap<String, String> attributes, String key) {
		// A missing key gives 0.0; a present but non-numeric value throws NumberFormatException.
		return attributes.containsKey(key) ? Double.parseDouble(attributes.get(key)) : 0.0;
	}

	public ArrayList<Zone> getZones() {
		return zones;
	}
}
