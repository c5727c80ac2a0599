/*
 * Builds a panel of settings, a Load button, a status area and a chart area, starts the loader on
 * a background thread, and rebuilds the charts on the Swing event thread. Until a parser has both
 * its transcriptome and distribution, and a range is current, each redraw only empties the chart
 * area. The settings are read as text and parsed at the moment they are used.
 */
package SolraRia;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import savant.api.adapter.RangeAdapter;
import savant.api.adapter.TrackAdapter;
import savant.api.event.LocationChangedEvent;
import savant.api.util.Listener;
import savant.api.util.NavigationUtils;
import savant.api.util.TrackUtils;
import savant.plugin.SavantPanelPlugin;

/**
 * The plug-in that the browser loads. Its panel loads a GTF with a BAM track through
 * CufflinksFinalParser and shows, for each gene in view that passes the filters, one local
 * coverage chart with a line per isoform. The charts are redrawn on each location change and when
 * the loader is done.
 */
public class SolraRiaPlugin extends SavantPanelPlugin implements Listener<LocationChangedEvent> {

	/**
	 * Passed to the loader, which writes its status messages here; chart errors are appended here
	 * too.
	 */
	final JTextArea textArea = new JTextArea(4, 40);
	final JTextField gtfFile = new JTextField(30);
	/**
	 * Filled once in init, so tracks opened later are not listed; load maps the selected index
	 * back into TrackUtils.getTracks(), which must still be in the same order.
	 */
	final JComboBox<String> track = new JComboBox<String>();
	// the loader's settings, filled with the defaults of its 4-argument constructor
	final JTextField nbPairs = new JTextField("500000");
	final JTextField minLengthExon = new JTextField("800");
	final JTextField biggestRead = new JTextField("1000");
	final JTextField harmonizationConstant = new JTextField("3");
	// the gene filters of Chromosome.GenesInRange
	final JTextField minCov = new JTextField("0");
	final JTextField minIsoformNumber = new JTextField("1");
	final JTextField maximumLength = new JTextField("10000000");
	final JButton load = new JButton("Load");
	final JPanel charts = new JPanel();
	/**
	 * Set by load and read by showCharts.
	 */
	private CufflinksFinalParser parser;
	private TrackAdapter loadedTrack;
	/**
	 * The latest loader thread; a new load replaces it without waiting for the previous one.
	 */
	Thread loader;

	@Override
	public void init(JPanel panel) {
		for (TrackAdapter t : TrackUtils.getTracks()) {
			track.addItem(t.getName());
		}
		JPanel settings = new JPanel(new GridLayout(0, 2));
		// Labels and fields are parallel arrays laid out as label and field pairs in two columns,
		// so their orders must match.
		String[] labels = { "GTF file", "BAM track", "pairs", "minimum exon length", "biggest read", "harmonization", "minimum coverage", "minimum isoforms", "maximum length" };
		Component[] fields = { gtfFile, track, nbPairs, minLengthExon, biggestRead, harmonizationConstant, minCov, minIsoformNumber, maximumLength };
		for (int i = 0; i < labels.length; i++) {
			settings.add(new JLabel(labels[i]));
			settings.add(fields[i]);
		}
		settings.add(load);
		load.addActionListener(e -> load());
		JPanel top = new JPanel(new BorderLayout());
		top.add(settings, BorderLayout.NORTH);
		top.add(new JScrollPane(textArea), BorderLayout.CENTER);
		charts.setLayout(new BoxLayout(charts, BoxLayout.Y_AXIS));
		panel.setLayout(new BorderLayout());
		panel.add(top, BorderLayout.NORTH);
		panel.add(charts, BorderLayout.CENTER);
		NavigationUtils.addLocationChangedListener(this);
	}

	@Override
	public String getTitle() {
		return "Local coverage";
	}

	/**
	 * Runs the loader on its own thread.
	 */
	void load() {
		// An empty combo box leaves no selection, so nothing is started.
		if (track.getSelectedIndex() < 0) {
			textArea.setText("no BAM track open\n");
			return;
		}
		loadedTrack = TrackUtils.getTracks().get(track.getSelectedIndex());
		// Non-numeric settings throw NumberFormatException here, before any thread starts. The
		// plug-in passes itself as listener; the tests show the loader calls handleEvent once when
		// done, which triggers the first drawing.
		parser = new CufflinksFinalParser(gtfFile.getText(), loadedTrack, textArea, this, Integer.parseInt(nbPairs.getText()), Integer.parseInt(minLengthExon.getText()), Integer.parseInt(biggestRead.getText()), Integer.parseInt(harmonizationConstant.getText()));
		loader = new Thread(parser);
		loader.start();
	}

	@Override
	public void handleEvent(LocationChangedEvent event) {
		// Events may come from any thread, so the Swing work is queued on the event thread.
		SwingUtilities.invokeLater(this::showCharts);
	}

	private void showCharts() {
		// Everything is removed first, so a view with no matching genes, or before loading, ends
		// with an empty chart area.
		charts.removeAll();
		RangeAdapter range = NavigationUtils.getCurrentRange();
		if (parser != null && parser.getTranscriptome() != null && parser.getReadsLengthDistribution() != null && range != null) {
			for (Chromosome chromosome : parser.getTranscriptome()) {
				if (!chromosome.getName().equals(NavigationUtils.getCurrentReferenceName())) {
					continue;
				}
				// The filter fields are parsed on every redraw, so an edit takes effect at the
				// next location change.
				for (Gene gene : chromosome.GenesInRange(range.getFrom(), range.getTo(), Double.parseDouble(minCov.getText()), Integer.parseInt(minIsoformNumber.getText()), Long.parseLong(maximumLength.getText()))) {
					try {
						// An IOException while reading the BAM records is reported and only that
						// gene's chart is skipped.
						LocalCoverageEstimation local = new LocalCoverageEstimation(gene, range.getFrom(), range.getTo(), loadedTrack, parser.getReadsLengthDistribution());
						charts.add(new CoverageSeries(local, true).run(800, 250));
					} catch (IOException e) {
						textArea.append(e.toString() + "\n");
					}
				}
			}
		}
		// Needed after removing and adding children, or the panel keeps its old layout and pixels.
		charts.revalidate();
		charts.repaint();
	}
}
