/*
 * Drives the plug-in as the browser would, adding a BAM track, loading a GTF and moving the view,
 * then reads back the series names of each drawn chart. A second test builds
 * LocalCoverageEstimation directly on a two-isoform gene and checks how two read pairs' coverage
 * is split.
 */
package SolraRia;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import htsjdk.samtools.SAMRecord;
import savant.api.util.NavigationUtils;
import savant.api.util.TrackUtils;
import savant.util.Range;
import savant.view.tracks.BAMTrack;

public class SolraRiaPluginTest {

	private static List<String> charts(SolraRiaPlugin plugin) throws Exception {
		// Redraws are queued with invokeLater, so an empty task run and waited for on the event
		// thread lets them finish before the panel is read.
		SwingUtilities.invokeAndWait(() -> { });
		List<String> isoforms = new ArrayList<String>();
		for (int i = 0; i < plugin.charts.getComponentCount(); i++) {
			XYDataset dataset = ((ChartPanel) plugin.charts.getComponent(i)).getChart().getXYPlot().getDataset();
			String names = "";
			for (int series = 0; series < dataset.getSeriesCount(); series++) {
				// One series per isoform, keyed by its name, joined with spaces.
				names += dataset.getSeriesKey(series) + " ";
			}
			isoforms.add(names.trim());
		}
		return isoforms;
	}

	@Test
	public void pluginLoadsThenDrawsOneChartPerGeneInViewOnEachLocationChange() throws Exception {
		TrackUtils.addTrack(new BAMTrack(TestData.transcriptReads("plugin.bam")));
		SolraRiaPlugin plugin = new SolraRiaPlugin();
		plugin.init(new JPanel());
		// This navigation happens before loading, so its redraw finds no parser and leaves the
		// chart area empty.
		NavigationUtils.navigateTo("chr1", new Range(1, 8000));
		plugin.gtfFile.setText(TestData.gtf("plugin.gtf").getPath());
		plugin.nbPairs.setText("300");
		plugin.track.setSelectedIndex(TrackUtils.getTracks().size() - 1);
		plugin.load.doClick();
		// Joining waits for the loader; its notification queues the first redraw, which charts
		// then waits for.
		plugin.loader.join();
		assertEquals("File loaded\n", plugin.textArea.getText());
		assertEquals(Arrays.asList("T1 T2"), charts(plugin));

		NavigationUtils.navigateTo("chr2", new Range(1000, 8000));
		assertEquals(Arrays.asList("T3"), charts(plugin));

		// The filter is read at redraw time, so a fresh navigation is needed; G2 has one isoform
		// and is now dropped.
		plugin.minIsoformNumber.setText("2");
		NavigationUtils.navigateTo("chr2", new Range(1000, 8000));
		assertEquals(Collections.emptyList(), charts(plugin));
	}

	@Test
	public void coverageOfAPairGoesToTheIsoformsThatHoldItInProportionToTheDistribution() throws Exception {
		Gene gene = new Gene("G", "chr1", '+', 1001, 2500, 0, null);
		Isoform short_ = new Isoform("short", "chr1", '+', 0, 0, 0, new ArrayList<Integer>(Arrays.asList(1001, 2001)), new ArrayList<Integer>(Arrays.asList(1500, 2500)));
		Isoform long_ = new Isoform("long", "chr1", '+', 0, 0, 0, new ArrayList<Integer>(Arrays.asList(1001, 1701, 2001)), new ArrayList<Integer>(Arrays.asList(1500, 1800, 2500)));
		gene.addIsoform(short_);
		gene.addIsoform(long_);
		// only the long isoform holds a mate at 1721 (a fragment of 470 bases along it); both hold
		// mates at 1301 and 2101, a fragment of 350 bases along the short one and 450 along the long
		List<SAMRecord> records = new ArrayList<SAMRecord>(TestData.pair("onlyLong", "chr1", 1101, "50M", 1721, "50M"));
		records.addAll(TestData.pair("both", "chr1", 1301, "50M", 2101, "50M"));
		// Index is the fragment length along an isoform; every other length weighs 0.
		ArrayList<Double> distribution = new ArrayList<Double>(Collections.nCopies(1000, 0.0));
		distribution.set(350, 0.3);
		distribution.set(450, 0.1);
		distribution.set(470, 0.05);

		// onlyLong's mate at 1721-1770 lies outside short's exons, so long takes all of it, 0.05
		// over 0.05. both weighs 0.3 for short and 0.1 for long, giving shares of 0.3/0.4 = 0.75
		// and 0.25.
		LocalCoverageEstimation local = new LocalCoverageEstimation(gene, 1, 3000, new BAMTrack(TestData.bam("local.bam", records)), distribution);

		// Gene start minus window start: 1001 - 1 = 1000.
		assertEquals(1000, local.getRelativePosition());
		assertEquals(1, local.getStartOfCoverage());
		assertEquals(3000, local.getEndOfCoverage());
		Double[] shortCoverage = local.getProbabilities().get(0), longCoverage = local.getProbabilities().get(1);
		// One value per base of the gene: 2500 - 1001 + 1 = 1500.
		assertEquals(1500, shortCoverage.length);
		// 1101 is covered only by onlyLong, which short does not hold.
		assertEquals(0.0, shortCoverage[1101 - 1001], 1e-9);
		assertEquals(1.0, longCoverage[1101 - 1001], 1e-9);
		assertEquals(1.0, longCoverage[1770 - 1001], 1e-9);
		assertEquals(0.75, shortCoverage[1301 - 1001], 1e-9);
		assertEquals(0.25, longCoverage[2150 - 1001], 1e-9);
		// A 50M mate from 2101 covers 2101-2150, so 2151 gets nothing.
		assertEquals(0.0, longCoverage[2151 - 1001], 1e-9);
	}
}
