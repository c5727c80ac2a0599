/*
 * Loads a transcriptome and a read length distribution for a BAM track. It reads them from a
 * serialized cache beside the annotation file, or else parses the file and samples reads. run
 * tries the cache first; if the cache cannot be read, it parses with GTFParser, estimates the
 * distribution from mate pairs in randomly chosen zones, smooths it if asked, and writes the
 * cache. Results live in finalObject and are read through the two getters. The listener is called
 * with null once data is ready, and the text area reports progress or failure.
 */
package SolraRia;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

import javax.swing.JTextArea;

import savant.api.adapter.RangeAdapter;
import savant.api.adapter.TrackAdapter;
import savant.api.util.Resolution;
import savant.data.types.BAMIntervalRecord;

public class CufflinksFinalParser implements Runnable {

	/**
	 * Holds the transcriptome and the distribution; a loaded cache replaces it as a whole.
	 */
	GTFFinalObject finalObject ;
	private String file;
	private TrackAdapter BAMtrack;
	private JTextArea textArea;
	private int nbPairs;
	private int minLengthExon;
	private int biggestRead;
	private int harmonizationConstant;

	private SolraRiaPlugin listen;
	

	
	public CufflinksFinalParser (String file, TrackAdapter BAMtrack, JTextArea textArea, SolraRiaPlugin listen){
		this.file = file;
		this.BAMtrack = BAMtrack;
		this.textArea = textArea;
		this.finalObject = new GTFFinalObject();
		// Defaults for the sample size, the exon length threshold, the distribution size and the
		// smoothing reach, the same roles as the other constructor's arguments.
		this.nbPairs = 500000 ;
		this.minLengthExon = 800;
		this.biggestRead = 1000;
		this.harmonizationConstant = 3;
		this.listen = listen;
	}
	

	public CufflinksFinalParser (String file, TrackAdapter BAMtrack, JTextArea textArea, SolraRiaPlugin listen, int nbPairs, int minLengthExon, int biggestRead, int harmonizationConstant){
		this.file = file;
		this.BAMtrack = BAMtrack;
		this.textArea = textArea;
		this.finalObject = new GTFFinalObject();
		this.nbPairs = nbPairs ;
		this.minLengthExon = minLengthExon;
		this.biggestRead = biggestRead;
		this.harmonizationConstant = harmonizationConstant;
		this.listen = listen;
	}



	@Override
	public void run() {
		boolean loaded = false;
		boolean error = false;
		FileInputStream fis = null;
	    ObjectInputStream in = null;
		try {
			// The cache path is the annotation path with ".data" appended.
			fis = new FileInputStream(file + ".data");
			in = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Each class named in the stream is checked before it is loaded. A rejected
					// name stops the read with InvalidClassException, which lands in the
					// IOException branch.
					if (!isCacheClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in cache file");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					// Proxy classes are refused outright.
					throw new InvalidClassException("proxy", "unexpected class in cache file");
				}
			};
			finalObject= (GTFFinalObject) in.readObject();
			in.close();
			textArea.setText("File loaded\n");
			listen.handleEvent(null);
			loaded=true;
		} catch (FileNotFoundException ex) {
			// loaded stays false on every failure here, not only on a missing file, so a cache
			// that cannot be read is rebuilt from the source file.
			loaded = false;
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (IOException ex) { ex.printStackTrace(); }
			}
		}


		if(!loaded){
			try {




				InputStream sourceStream = new FileInputStream(file);

				GTFParser gtftosavant = new GTFParser(minLengthExon);
				finalObject.setTranscriptome(gtftosavant.parse(sourceStream)); 
				textArea.setText("wait for length distribution estimation... \n");
				// Uses the zones found by the parse just above, so it must come after parse.
				estimateDistribution(gtftosavant.getZones(), nbPairs, biggestRead);

				// Smoothing runs only after the distribution exists, and it is skipped when the
				// reach is zero or negative.
				if (harmonizationConstant>0)
					harmonizer(harmonizationConstant);



			} catch (IOException exception) {
				System.out.println("unable to open file" + exception.toString());
				textArea.setText("unable to open file \n" + exception.toString());
				error = true;
			} 
			catch (Exception f) {
				System.out.println(f.toString());
				textArea.setText("unable to open file \n");
				error = true;

			}
			if (!error) {
				textArea.setText("File loaded\n");
				listen.handleEvent(null);
				FileOutputStream fos = null;
		        ObjectOutputStream out = null;
				try {
					// Writes over any cache file that failed to load.
					fos = new FileOutputStream(file + ".data");
			        out = new ObjectOutputStream(fos);
			        out.writeObject(finalObject);
			        
			        out.close();
			        System.out.println("Object Persisted");
				}
				catch (IOException ex) {
		            ex.printStackTrace();
				} finally {
					if (fos != null) {
						try { fos.close(); } catch (IOException ex) { ex.printStackTrace(); }
					}
				}
			}
		}
	}






	public void estimateDistribution(ArrayList<Zone> zones, int numberPairs, int maxReadLength) {

		int i=0;
		int pairs = 0;
		long s =-1;

		// Slot s counts pairs whose rebuilt length is s, so only lengths from 0 to maxReadLength-1
		// are kept.
		Double[] distribution = new Double[maxReadLength];
		// initialization of distribution
		for(int j=0; j<maxReadLength;j++){
			// Starting every slot at 0.1 keeps each length's probability above zero after
			// normalizing.
			distribution[j]=0.1;}
		RecordPairMap m = new RecordPairMap(100);
		
		Random generator = new Random();
		final long startTimeMs = System.currentTimeMillis();
		// The loop stops once the target is reached. After 15 seconds it goes on only if at least
		// a tenth of the target was found, for example 50000 of 500000.
		while(pairs < numberPairs  && (System.currentTimeMillis() <= startTimeMs + 15000 || pairs >= numberPairs/10))  { //while we don't find enough paired reads
			Zone zone = zones.get(generator.nextInt(zones.size()));
			RangeAdapter range = zone.toRange();
			try{
				// A failed fetch is printed, and the records from this zone that were already
				// added are still used.
				Iterator it = BAMtrack.getDataSource().getRecords(zone.getReference().getName(), range, Resolution.LOW, null).iterator();
				while(it.hasNext()) {// for each read in the zone
					m.add((BAMIntervalRecord) it.next());
				}}catch(Exception e){System.out.println("Line 337" + e.toString());}
			// for each pairs of reads (finds them)
			for(Iterator<MateReads> pairIterator = m.getTable().keySet().iterator(); pairIterator.hasNext();){
				MateReads pair = pairIterator.next();
				s=pair.lengthIfExon();
				// A result of -1 marks a pair that lengthIfExon rejects, and lengths of
				// maxReadLength or more are dropped.
				if((s!=-1) && (s<maxReadLength)){//if the pair reconstitute a known exon we analyze it
					pairs++;
					distribution[(int)s]++;
				}
			}
			// Clearing here stops mates from this zone from being paired or counted again with the
			// next zone.
			m.getTable().clear();
			i++;
		}
		if (pairs < numberPairs ) {
			System.out.println("Warning : Not enough mated pairs to build a read length distribution");
		}
		// Normalization of the distribution/probabilities
		double somme = 0;
		for(int j=0; j< maxReadLength; j++){
			somme +=distribution[j];
		}
		for (int j=0; j< maxReadLength; j++){
			// Makes the slots sum to 1: with no pairs and 1000 slots, each becomes 0.1/100 =
			// 0.001.
			distribution[j]/=somme;
		}
		// preparing distribution to export
		finalObject.setReadsLengthDistribution( new ArrayList<Double>(Arrays.asList(distribution)));

	}


	/**
	 * Strips array brackets, accepts primitive arrays and unwraps "L...;" element names. Example:
	 * "[[D" and "[Ljava.lang.Double;" pass, java.lang.reflect.Proxy does not. Allowed are
	 * top-level java.lang classes and anything under SolraRia. or java.util.
	 */
	private static boolean isCacheClass(String name) {
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		// The L...; unwrapping happens only for array names, so a plain class name that starts
		// with L is left as it is.
		if (!n.equals(name)) {
			if (n.length() == 1) {
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		if (n.startsWith("java.lang.")) {
			return n.indexOf('.', "java.lang.".length()) < 0;
		}
		return n.startsWith("SolraRia.") || n.startsWith("java.util.");
	}


	public ArrayList<Chromosome> getTranscriptome(){
		return finalObject.getTranscriptome();
	}


	public ArrayList<Double> getReadsLengthDistribution(){
		return finalObject.getReadsLengthDistribution();
	}


	public void harmonizer(int reach) {

		// moving average over a window of 2*reach+1 values
		ArrayList<Double> distribution = finalObject.getReadsLengthDistribution();
		// The averages read from this snapshot, so values already smoothed do not feed later
		// windows.
		ArrayList<Double> temp = new ArrayList<Double>(distribution);
		// Indices 0 to reach and the last reach entries keep their values: with reach 3 and 1000
		// entries, indices 4 to 996 are replaced.
		for (int i = reach+1; i < distribution.size()-reach ; i++) {
			double sum = 0.0;
			for (int j = i-reach; j <= i+reach; j++) {
				sum += temp.get(j) ;
			}
			distribution.set(i, sum / ((2*reach)+1)) ;
		}
	}








}
