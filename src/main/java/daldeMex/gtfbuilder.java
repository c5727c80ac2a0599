/*
 * Writes a simulated GTF annotation for the first reference sequence of a FASTA. Records from a
 * tabix-indexed annotation are sampled at random and grouped into genes by consecutive alternate
 * name, and each sampled transcript may produce intron-retention and exon-skipping variants. main
 * keeps the open gene's name, span and isoform list. When the name changes, it deduplicates the
 * finished gene with removeCopies, writes its exons through getGeneString and adds a pre-mRNA line
 * over the gene span. transform builds an Isoform with inclusive exon ends, and strandToChar maps
 * the strand to its GTF character.
 */
package daldeMex;

import SolraRia.Isoform;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import savant.api.data.Strand;
import savant.data.sources.FastaDataSource;
import savant.data.sources.TabixDataSource;
import savant.data.types.TabixIntervalRecord;
import savant.data.types.TabixRichIntervalRecord;

public class gtfbuilder {


    
     /**
     * 
     * Build simulated annotations 
     * intron retention
     * exon skipping
     */
    public static void main(String[] args) {
        String annotationFile = "http://savantbrowser.com/data/hg19/hg19.refGene.gz"; 
        if (args.length >= 2) {
            annotationFile = "file://" + args[1];
        }
        TabixDataSource tabixsrc = null;        
        try {
            tabixsrc = new TabixDataSource(new URI(annotationFile) );
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        String fastaFile = "http://savantbrowser.com/data/hg19/hg19.fa.savant";
        if (args.length >= 1) {
            fastaFile = "file://" + args[0];
        }
        FastaDataSource fastasrc = null;        
        try {
            fastasrc = new FastaDataSource(new URI(fastaFile), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        
        // Caps how many annotation records are read per chromosome, counting sampled and rejected
        // records alike.
        int ngMax = 500000;
        
        List<TabixIntervalRecord> BEDRecords=null;

        Iterator<String> it = fastasrc.getReferenceNames().iterator();
        int c = 0;        

        // The output path is relative to the working directory; if the smallerSim directory is
        // absent, FileOutputStream throws and only the catch at the end reports it.
        File outputFile = new File("smallerSim/simulatedIsoformsS.gtf");
            try{
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile),1024*512);
                String title = "# comment  \n"; 
                out.write(title.getBytes());
                
                // c stops the loop after the first reference name, so only one chromosome is
                // simulated.
                while (it.hasNext() && c<1) {    // Chromosomes

                String chromosome = it.next(); c++;

                int i=0;
                
                String geneColumnName = "Alternate name";
                savant.util.Range range = new savant.util.Range(1,fastasrc.getLength(chromosome));
                if (tabixsrc != null){
                    try{
                        BEDRecords = tabixsrc.getRecords(chromosome, range, savant.api.util.Resolution.HIGH,null);
                        String[] columns = tabixsrc.getColumnNames();             
                        // As in the gene builder, i ends at the index of the "Alternate name"
                        // column, or at columns.length when there is none.
                        while (i<columns.length && !geneColumnName.equals(columns[i])) {
                            i++;
                        }
                        if (i == columns.length && i > 0 && !geneColumnName.equals(columns[i-1])) {
                            System.out.println("Genes names not found");
                        }
                    }catch(IOException e){System.out.println("Problem loading BED records" + e.toString());}
                }

                        // Base per-intron probabilities for an intron-retention event and an
                        // exon-skipping event, and the chance that a skip extends over one more
                        // exon. They are scaled by multiplier below.
                        double intronRetentionProba = 0.018;
                        double exonSkippingProba = 0.11;
                        double exonSkippingextendsproba = 0.3;
                        double multiplier = 1;

                        
                        int nbIntronretPerGene = 0;
                        int nbExonskipPerGene = 0;
                        
                        
                        Iterator it1 = BEDRecords.iterator();
                        int start = 0;
                        int end = 0;
                        TabixRichIntervalRecord BEDRecord = null;
                        String geneName = "";
                        String premRNA = "";
                        ArrayList <Isoform> geneIsoforms = null;

                        Random generator1 = new Random();
                        int ng = 0;
                        // The record loop tracks one open gene at a time, through geneName, start,
                        // end and geneIsoforms.
                        while (it1.hasNext() && ng < ngMax){// transcripts
                            ng++;
                            BEDRecord  = (TabixRichIntervalRecord)it1.next();
                            
                                // only a small part of the transcripts
                                double accept = 0.75;
                                // Multi-exon records are kept with probability 0.75; records with
                                // at most one block are kept with probability 0.05.
                                if (BEDRecord.getBlocks().size()<=1) accept=0.05;
                                if (generator1.nextDouble()<accept){
                                ArrayList <Isoform> isoforms = new ArrayList<Isoform>();
                                isoforms.add(transform(BEDRecord));
                                                                  
                                if (BEDRecord.getBlocks().size()>2) multiplier =1;
                                else multiplier=0;
                                // store isoforms in a gene when a new gene is encountered                              
                                if (BEDRecord.getAlternateName().equals(geneName)){ //if same gene
                                        start = Math.min(start, BEDRecord.getInterval().getStart());
                                        end = Math.max(end, BEDRecord.getInterval().getEnd());
                                }else { // write last gene and new gene
                                    if (!geneName.equals("")) {
                                        System.out.println(geneName + " "+ nbExonskipPerGene + " exons, "+ nbIntronretPerGene+" introns");
                                        nbIntronretPerGene = 0;  nbExonskipPerGene= 0;
                                        geneIsoforms = removeCopies(geneIsoforms);
                                        out.write(getGeneString(geneIsoforms,geneName).getBytes()); 
                                        
                                        
                                        
                                        // only write the pre-mRNA if some isoform has more than one exon
                                        int b =0 ;
                                        // b stops at the first isoform with more than one exon; if
                                        // none exists, b reaches the size and no pre-mRNA line is
                                        // written.
                                        while ( b < geneIsoforms.size() && geneIsoforms.get(b).getExons().size() <=1){
                                            b++;
                                        }
                                        if (b < geneIsoforms.size()){
                                            // The pre-mRNA line spans the finished gene's start
                                            // and end, takes the strand of its first isoform and
                                            // uses the transcript id "pre-" plus the gene name.
                                            premRNA = BEDRecord.getReference() +"\t"+ "simulation" +"\t"+ "exon" +"\t"+ (start) +"\t"+ (end) +"\t"+ (0.0) +"\t"+ geneIsoforms.get(0).getStrand()+ "\t"+ '.'+"\t"+ "gene_id" +" "+ "\"" +geneName+"\"; "+"transcript_id" +" "+ "\"" +"pre-"+ geneName +"\"; \n"; 
                                            out.write(premRNA.getBytes());
                                        }
                                    }
                                    // Opens the new gene with this record's name and span; the
                                    // record's own isoforms are added at the end of its
                                    // processing.
                                    geneIsoforms = new ArrayList <Isoform>();
                                    geneName = BEDRecord.getAlternateName();
                                    start =BEDRecord.getInterval().getStart();
                                    end = BEDRecord.getInterval().getEnd();                                                                                                          
                                }
                                
                                Random generator = new Random(); 
                                
                                // These counts are per record, while the PerGene counts carry
                                // across all records of the current gene.
                                int nbIntronret = 0;
                                int nbExonskip = 0;
                                // u walks the record's introns, from 0 to blocks minus 2.
                                for (int u=0;u<BEDRecord.getBlocks().size()-1;u++){                                 
                                    
                                    // Derived with floating-point division because of Math.sqrt.
                                    // For a 16-block record with no events yet, multiplier =
                                    // 4*1/(1*4*2) = 0.5, so retention happens when r < 0.009 and
                                    // skipping when 0.009 <= r < 0.055. The multiplier shrinks
                                    // quadratically as events accumulate in the gene.
                                    multiplier=4*(nbIntronret+nbExonskip+1)/((nbIntronretPerGene+nbExonskipPerGene+1)*(nbIntronretPerGene+nbExonskipPerGene+1)*Math.sqrt(BEDRecord.getBlocks().size())*Math.sqrt(Math.sqrt(BEDRecord.getBlocks().size())));
                                    
                                    
                                    
                                    int selected=generator.nextInt(isoforms.size());
                                    Isoform tiso = isoforms.get(selected);  // get one isoform
                                    
                                    // Maps intron u onto the chosen isoform, counting from its
                                    // end. The original has as many exons as blocks, so index
                                    // equals u. A variant with 8 exons from a 10-block record
                                    // gives index -1 at u = 1, and that step is skipped.
                                    int index = u-BEDRecord.getBlocks().size()+tiso.getExons().size();                                // exon number
                                    if (index >= 0){                                                                          // can be smaller for alternative isoforms                                                                      
                                        double r = generator.nextDouble();
                                        // Because nbIntronret must be 0, at most one intron
                                        // retention is made per record.
                                        if (r<multiplier*intronRetentionProba && nbIntronret ==0){ // maximum one per isoform
                                            
                                             Isoform niso =new Isoform(tiso.getName()+"intronRet"+(index),BEDRecord.getReference(), tiso.getStrand(), 0,0,0,null,null);
                                             for (int v = 0;v< index;v++){niso.addExon(tiso.getExons().getStart(v),tiso.getExons().getEnd(v));}   // add exons coming first
                                             // Merges exons index and index+1 into one exon from
                                             // the first's start to the second's end, so the
                                             // variant has one exon fewer.
                                             niso.addExon(tiso.getExons().getStart(index), tiso.getExons().getEnd(index+1));                      // add retained intron
                                             for (int v = index+2;v<tiso.getExons().size();v++){niso.addExon(tiso.getExons().getStart(v),tiso.getExons().getEnd(v));} // add exons coming after
                                             isoforms.add(niso);
                                             // The parent is dropped half the time, unless it is
                                             // the original at position 0, which is always kept.
                                             if (selected != 0 && generator.nextDouble()<0.5){isoforms.remove(selected);}
                                             nbIntronret++;
                                             nbIntronretPerGene++;
                                        }
                                        
                                        else if (r<multiplier*exonSkippingProba && u >0 ){
                                                                                             
                                            Isoform niso =new Isoform(tiso.getName()+"exonSkip"+nbExonskip,BEDRecord.getReference(), tiso.getStrand(), 0,0,0,null,null);
                                            for (int v = 0;v< index;v++){niso.addExon(tiso.getExons().getStart(v),tiso.getExons().getEnd(v));}   // add previous exons
                                            
                                            int extend = 0;
                                            double pextend = generator.nextDouble();
                                            // Each extension succeeds with probability 0.3. The
                                            // bound keeps index+extend at most size minus 2, so
                                            // the last exon always survives.
                                            while (index+extend<tiso.getExons().size()-2 && pextend<exonSkippingextendsproba){
                                                extend++;
                                                pextend=generator.nextDouble();
                                            }
 
                                                                       // add next exons
                                            for (int v = index+1+extend;v<tiso.getExons().size();v++){ niso.addExon(tiso.getExons().getStart(v),tiso.getExons().getEnd(v));}
                                            isoforms.add(niso);
                                            if (selected != 0 && generator.nextDouble()<0.5){isoforms.remove(selected);}
                                            nbExonskip++; 
                                            nbExonskipPerGene++;
                                        }
                                    }
                                }  // done with this isoform
                                geneIsoforms.addAll(isoforms);
                                }       
                            }             
                
                // Writes the gene still open when the record loop ends.
                out.write(getGeneString(geneIsoforms,geneName).getBytes());
                }
                out.close();
            }catch (Exception e){ e.printStackTrace();System.out.println("gtf file not found");}                      
    }

    
    
    
    /**
     * Exon ends are inclusive: start 1000 with a block at offset 0 and size 50 gives an exon from
     * 1000 to 1049.
     */
    private static Isoform transform(TabixRichIntervalRecord BEDRecord) {
        Isoform iso = new Isoform(BEDRecord.getName(), BEDRecord.getReference(), strandToChar(BEDRecord.getStrand()), 0,0,0,null,null);
        int start = BEDRecord.getInterval().getStart();
        for (int i =0;i<BEDRecord.getBlocks().size();i++){ 
            iso.addExon(start+BEDRecord.getBlocks().get(i).getPosition(), start+BEDRecord.getBlocks().get(i).getPosition()+BEDRecord.getBlocks().get(i).getSize()-1);
        }
        return iso;
    }
    
    
    /**
     * Null and unrecognised strands become '.'.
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
    
    
    /**
     * Emits one GTF exon line per exon, in list order, with source "simulation", score 0.0, frame
     * '.', and gene_id and transcript_id attributes.
     */
    private static String getGeneString(ArrayList <Isoform> isoforms, String geneName){      
        String gene = "";
        for (int l =0;l<isoforms.size();l++){
            Isoform iso = isoforms.get(l);
            String transcript = "";
            for (int j =0;j<iso.getExons().size();j++){
                transcript += iso.getChromosome() +"\t"+ "simulation" +"\t"+ "exon" +"\t"+ (iso.getExons().getStart(j)) +"\t"+ (iso.getExons().getEnd(j))+"\t";
                transcript += "0.0\t"+ iso.getStrand()+ "\t"+ '.' +"\t"+ "gene_id" +" "+ "\"" +geneName+"\"; "+"transcript_id" +" "+ "\"" +iso.getName()+"\"; \n";
            } 
            gene += transcript;      
        }
        return gene;
    }
    
    
    
    
    /**
     * Requires a non-empty list, since get(0) throws otherwise. An isoform is kept only when its
     * exon list is not equal to that of any isoform already kept, so the first of each duplicate
     * set wins and order is preserved.
     */
    private static ArrayList<Isoform> removeCopies(ArrayList<Isoform> geneIsoforms){
        ArrayList<Isoform> cleaned = new ArrayList<>();
        cleaned.add(geneIsoforms.get(0));
        for (int i =0; i< geneIsoforms.size(); i++){
            int j =0;
            while (j< cleaned.size() && !cleaned.get(j).getExons().equals(geneIsoforms.get(i).getExons())) { // if non redundant
                j++;
            }if (j==cleaned.size()){
                cleaned.add(geneIsoforms.get(i));
            }
        }
        return cleaned;
    }
}
