/*
 * Builds a transcript reference from a genome FASTA and a tabix-indexed annotation. For each
 * reference sequence, buildGenesFromBEDTABIX merges overlapping annotation records into genes.
 * Every record overlapping a gene then becomes an Isoform through transform, and each gene also
 * gets one padded single-exon pre-mRNA isoform. main writes all isoform sequences into gzipped
 * FASTA files, separated by blocks of N, and records each isoform's start and end offset. It then
 * serializes the isoform list and both offset lists with Java object serialization; all three
 * lists share the same index order, so entry k of each describes the same isoform.
 */
package daldeMex;

import SolraRia.Chromosome;
import SolraRia.Gene;
import SolraRia.Isoform;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import savant.api.adapter.SequenceDataSourceAdapter;
import savant.api.data.SequenceRecord;
import savant.api.data.Strand;
import savant.data.sources.DataSource;
import savant.data.sources.FastaDataSource;
import savant.data.sources.TabixDataSource;
import savant.data.types.TabixIntervalRecord;
import savant.data.types.TabixRichIntervalRecord;
import savant.util.Range;

public class annotationReferenceCreator {



    
    /**
     * 
     * Save the transcript sequences in a .fa.gz format
     * 
     * Isoforms are separated by runs of N
     * 
     * The start and end of each isoform are saved, and lines longer than 500kb are reported
     * 
     * isoformStarts and isoformEnds are lists storing the entry and exit points in the full file
     */
    public static void main(String[] args) {
        String fastaFile = "http://savantbrowser.com/data/hg19/hg19.fa.savant";                                                // input
        String annotationFile = "http://savantbrowser.com/data/hg19/hg19.refGene.gz";                                          // input
        String outputPrefix = "rhesusTranscriptsPre";                                                                         // output
        fastaFile = "file:///home/user/Downloads/softMask/rhesus.fa.savant";                                                                      // for runtime files
        annotationFile = "file:///home/user/Downloads/RhesusEnsGene";
        int nbThread = 4;
        int quick = 0;
        if (args.length >= 1) {
            fastaFile = "file://" + args[0];
        }
        if (args.length >= 2) {
            annotationFile = "file://" + args[1];
        }
        if (args.length >= 3) {
            outputPrefix = args[2];
        }
        if (args.length >= 4) {
            nbThread = Integer.parseInt(args[3]);
        }
        if (args.length >= 5) {
            quick = Integer.parseInt(args[4]);
        }
        
        TabixDataSource tabixsrc = null;
        DataSource<SequenceRecord> fastasrc = null;

        // A failed open is only printed and leaves the source null; a null fastasrc then throws
        // NullPointerException at getReferenceNames below.
        try {
            tabixsrc = new TabixDataSource(new URI(annotationFile) );
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fastasrc = new FastaDataSource(new URI(fastaFile), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        savant.api.adapter.RangeAdapter range = null;

        // Reference names come from the FASTA, so only sequences present there are looked up in
        // the annotation.
        Iterator<String> it =fastasrc.getReferenceNames().iterator();
        int c = 0;
        List<TabixIntervalRecord> localBEDs = null;
        ArrayList<Isoform> isoforms = new ArrayList<Isoform>();
        int g = 0;
        while (it.hasNext() && c<100) {
            System.gc();
            System.runFinalization();
            String name = it.next();
            Chromosome chromosome = new Chromosome(name,0,0,null);
            System.out.println(chromosome.getName());
            ArrayList<Gene> genesFromBED = buildGenesFromBEDTABIX(fastasrc,tabixsrc, chromosome.getName());
            // g counts merged genes for the summary line; isoforms accumulates across all
            // chromosomes.
            g += genesFromBED.size();

            
            for (int i = 0 ; i < genesFromBED.size(); i++){
                Gene gene = genesFromBED.get(i);                
                range = new savant.util.Range(gene.startpos(),gene.endpos());
                try{
                    // Re-queries the annotation over the merged gene span, so every record
                    // overlapping that span becomes an isoform of this gene.
                    localBEDs = tabixsrc.getRecords(chromosome.getName(), range, savant.api.util.Resolution.HIGH,null);
                }catch(Exception e){
                    System.out.println("Bug, Line 79" + e.toString());}

                 for (int j = 0; j < localBEDs.size(); j++){                
                    // The cast requires the tabix source to return rich interval records, which
                    // carry the blocks that transform reads.
                    isoforms.add(transform((TabixRichIntervalRecord)localBEDs.get(j)));
                }                                  
                Isoform premRNA = new Isoform(genesFromBED.get(i).getName(),genesFromBED.get(i).getChromosome(),'.',0.0,0.0,0.0,null,null);
                // The pre-mRNA is one exon padded by 150 on each side; for example, a gene
                // spanning 1000 to 5000 gives an exon from 850 to 5150, with strand '.'.
                premRNA.addExon(genesFromBED.get(i).startpos()-150, genesFromBED.get(i).endpos()+150);
                isoforms.add(premRNA);      
            }
        }
        // Requires at least one isoform; with none, get(0) throws IndexOutOfBoundsException.
        System.out.println(" transcripts : "+isoforms.size() + " and genes : "+g+"first isoform "+ new String(isoforms.get(0).toDNACode(fastasrc)));
        
        // output files    
        ArrayList<Long> isoformStarts = new ArrayList<Long>();
        ArrayList<Long> isoformEnds = new ArrayList<Long>();
        long location=0;  
        // Soft size limit on location for one output file. It is tested before each isoform, so
        // the isoform that crosses it is still written whole into the current file.
        long MaxFileSize = 1345294336;
        int fileNb = 0;  
        // separator
        try {
            String title = "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN\n";
            String separation = "";                                                                                                            // 2080 char
            // separation is 26 copies of an 80-character N line with its newline, and it is
            // written after every isoform.
            for (int j =0;j<26;j++) separation+=title;
            byte[] separationBytes = separation.getBytes();
            byte[] newlineByte = "\n".getBytes();
            
            for (int i =0;i<isoforms.size();){
                location=0;
                // Each pass has its own file: PREFIX.fa.gz, then PREFIX1.fa.gz, PREFIX2.fa.gz...
                File outputFile = new File(outputPrefix+(fileNb > 0 ? fileNb : "")+".fa.gz");
                BufferedOutputStream out = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(outputFile),1024*512));
                title=  ">"+fileNb+"\n";
                out.write(title.getBytes());
                int l;
                // After each isoform, location also advances by a fixed 2080 for the separator
                // block, before the limit is checked again.
                for (l=i; l<isoforms.size()&&location<MaxFileSize;l++, location+=2080){
                    byte[] bytes = isoforms.get(l).toDNACode(fastasrc);
                    if (bytes.length>500000) {
                        System.out.println("To be treated:  Line Tooooooooooooooo long");
                    }                    
                    // Offsets are shifted by MaxFileSize*2*fileNb, so positions recorded for file
                    // 1 start at 2690588672 and do not collide with those of file 0.
                    isoformStarts.add(location+ MaxFileSize*2*fileNb);
                    out.write(bytes);
                    // location advances by getLength() minus the exon count. For example, a
                    // three-exon isoform whose getLength() is 1000 moves location by 997.
                    location+=isoforms.get(l).getLength()-isoforms.get(l).getExons().size();
                    isoformEnds.add(location+ MaxFileSize*2*fileNb);
                    out.write(newlineByte);     
                    out.write(separationBytes);
                }
                // The next file resumes at the first isoform not yet written; the outer loop ends
                // once l reaches the list size.
                i=l;
                out.close();
                fileNb++;              
            }        
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
        }       
    
        FileOutputStream fos =null;
        ObjectOutputStream out = null;
        try
        {
            // These three output names are fixed and written to the working directory, whatever
            // outputPrefix is.
            fos = new FileOutputStream("RhesusPre.isof");            
            out = new ObjectOutputStream(fos);
            out.writeObject(isoforms);
            out.close();
        }catch(IOException ex)
        {
            ex.printStackTrace();
        }
        
        
        try
        {
            fos = new FileOutputStream("RhesusPre.isostarts");            
            out = new ObjectOutputStream(fos);
            out.writeObject(isoformStarts);
            out.close();
        }catch(IOException ex)
        {
            ex.printStackTrace();
        }
        try
        {
            fos = new FileOutputStream("RhesusPre.isoends");            
            out = new ObjectOutputStream(fos);
            out.writeObject(isoformEnds);
            out.close();
        }catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }
 
    
    
    
    
    
    
    
    /**
     * ArrayList<Gene> from the BED file
     */
    public static ArrayList<Gene> buildGenesFromBEDTABIX(DataSource<SequenceRecord> fastasrc, TabixDataSource tabixsrc, String chromosome) {
        
        // Fetches every record on the chromosome over 1 to the sequence length, then sweeps them
        // in order, growing a gene while each record overlaps its span within 3 bases. The merging
        // assumes the records come in coordinate order.
        List<TabixIntervalRecord> BEDRecords=null;
        boolean namesNotFound = false;
        int i=0;
        String geneColumnName = "Alternate name";
        Range range = new Range(1,((SequenceDataSourceAdapter)fastasrc).getLength(chromosome));
        if (tabixsrc != null){
            try{
                BEDRecords = tabixsrc.getRecords(chromosome, range, savant.api.util.Resolution.HIGH,null);
                String[] columns = tabixsrc.getColumnNames();             
                // After this scan, i is the index of the "Alternate name" column, or
                // columns.length when there is none; it is reused below to read each gene's name.
                while (i<columns.length && !geneColumnName.equals(columns[i])) {
                    i++;
                }
                if (i == columns.length && i > 0 && !geneColumnName.equals(columns[i-1])) {
                    System.out.println("Genes names not found");
                    namesNotFound = true;
                }
            }catch(Exception e){System.out.println("Problem loading BED records" + e.toString());}
        }

        // Read through the list of BED elements
        int start = 0;
        int end = 0;
        // jump is true only until the first record is read. Later genes start from the record that
        // ended the previous inner loop, whose start and end are already loaded.
        boolean jump = true;
        // held is true when the record that stopped the inner loop still has to open a gene, so the
        // last record opens one too.
        boolean held = false;
        TabixRichIntervalRecord BEDRecord = null;        
        ArrayList <Gene> genes = new ArrayList <Gene>();
        // An empty record list leaves both loop conditions false, so an empty gene list is
        // returned.
        Iterator it =BEDRecords.iterator();
        int g=0;
        while (it.hasNext() || held) {//reads whole BED file
            if (jump){
                BEDRecord  = (TabixRichIntervalRecord)it.next();
                jump=false;
                start=BEDRecord.getInterval().getStart();
                end=BEDRecord.getInterval().getEnd();
            }
            // look for gene ends.  
            String geneName=chromosome + "gene" + g;      
            // The gene takes its name from the record that opens it; without a name column it is
            // named chromosome + "gene" + g, such as chr1gene0, chr1gene1.
            if (!namesNotFound) geneName = BEDRecord.getValues()[i];
            Gene tGene = new Gene(geneName, chromosome,'.',start,end,0,null);
              // Overlap test with tolerance: for a gene spanning 100 to 200, a record at 202 to
              // 300 joins, since 202 < 203 and 303 > 100, and widens the gene to 100 to 300. A
              // record starting at 203 stops the loop.
              while (it.hasNext() && start< tGene.endpos()+3 && end+3 > tGene.startpos()){ // while still same gene.endpos+3 to allow tolerance
                BEDRecord  = (TabixRichIntervalRecord)it.next();
                start=BEDRecord.getInterval().getStart();
                end=BEDRecord.getInterval().getEnd();
                if (start< tGene.endpos()+3 && end+3 > tGene.startpos()){
                    tGene.setEndpos(Math.max(end, tGene.endpos()));
                    tGene.setStartpos(Math.min(start, tGene.startpos()));
                }                  
              }
              genes.add(tGene);
              g++;
              // held is set when the last record read did not join the gene. The outer loop then
              // runs once more without calling next(), so that record opens the next gene, even
              // when it is the final record.
              held = !(start< tGene.endpos()+3 && end+3 > tGene.startpos());
        } //end while stillBEDlines
       return genes;
    }
    
   /**
    * Exons are placed at the interval start plus each block offset, with end = start + offset +
    * size. For example, start 1000 with a block at offset 0 and size 50 gives an exon from 1000 to
    * 1050.
    */
   private static Isoform transform(TabixRichIntervalRecord BEDRecord) {
        Isoform iso = new Isoform(BEDRecord.getName(), BEDRecord.getReference(), strandToChar(BEDRecord.getStrand()), 0,0,0,null,null);
        int start = BEDRecord.getInterval().getStart();
        for (int i =0;i<BEDRecord.getBlocks().size();i++){ 
            iso.addExon(start+BEDRecord.getBlocks().get(i).getPosition(), start+BEDRecord.getBlocks().get(i).getPosition()+BEDRecord.getBlocks().get(i).getSize());
        }
        return iso;
    }
    
    
    /**
     * A null strand, or any strand other than forward and reverse, maps to '.'.
     */
    private static char strandToChar(Strand s) {
        if (s==null){
            return '.';
        }
        if (s.equals(Strand.FORWARD)) {
            return '+';
        } else if (s.equals(Strand.REVERSE)){
           return '-';
        }else {
            return '.';
        }
    }
}
