/*
 * Turns a local coverage estimate into a line chart with one curve per isoform and hands it out as
 * a Swing panel. The constructor builds the dataset first and then the chart from it, and both
 * take the coverage start and end from the same estimate. run wraps the finished chart in a panel
 * at the requested size.
 */
package SolraRia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class CoverageSeries {
	private static final long serialVersionUID = 1L;

	private JFreeChart jfc;
	private XYDataset dataset;
	

	public CoverageSeries(LocalCoverageEstimation local, boolean rangeAxisVisible) {

		this.dataset = createDataset(local.getProbabilities(), local.getIsoforms(), local.getRelativePosition(),local.getStartOfCoverage(),local.getEndOfCoverage());
		this.jfc = createChart(dataset, local.getRelativePosition(), local.getStartOfCoverage(), local.getEndOfCoverage(), rangeAxisVisible);
	}


	/**
	 * Row i of probabilities is drawn and named for isoform i, so there must be at least one row
	 * and at least as many isoforms as rows.
	 */
	private XYDataset createDataset(ArrayList<Double[]> probabilities, ArrayList<Isoform> isoforms, int decal, long start, long end) {
		ArrayList<XYSeries> series = new ArrayList<XYSeries>();
		for (int i=0; i<probabilities.size();i++) {
			series.add(new XYSeries(isoforms.get(i).getName()));
		}
		// Only the first series gets these flat zero points, from start to where the data begins
		// and from where the data ends to end, so some curve spans the whole coverage window.
		series.get(0).add(start, 0);
		series.get(0).add(decal+start, 0);
		for (int j=0; j<probabilities.get(0).length;j++){
			for (int i=0; i<probabilities.size(); i++) {
				if(j+decal>=0){ // Ignore negative coordinates in the series
					// Index j is plotted at start+decal+j: with start 5000 and decal 10, j=0 lands
					// at 5010. Indices where j+decal is negative are dropped.
					series.get(i).add(j+decal+start, probabilities.get(i)[j]);}
			}
		}
		// With 100 values and the numbers above, the last index 99 closes the curve at x=5109.
		series.get(0).add(probabilities.get(0).length -1 + decal+start  , 0);
		series.get(0).add(end, 0);

		XYSeriesCollection cdataset = new XYSeriesCollection();
		for (int i=0; i<probabilities.size(); i++) {
			cdataset.addSeries(series.get(i));
		}

		return cdataset;
	}

	private JFreeChart createChart(XYDataset dataset, int begin, long start, long end, boolean rangeAxisVisible) {

		JFreeChart chart = ChartFactory.createXYLineChart(
				"local coverage",
				null,
				null,
				dataset,
				PlotOrientation.VERTICAL,
				true, 
				false, 
				false);
		chart.setBackgroundPaint(Color.LIGHT_GRAY);
		XYPlot plot = chart.getXYPlot();
		plot.setBackgroundPaint(Color.darkGray);

		// When rangeAxisVisible is false, the space reserved for the range axis is fixed at zero.
		if(!rangeAxisVisible){
			AxisSpace axisSpace = new AxisSpace();
			plot.setFixedRangeAxisSpace(axisSpace);}
		plot.setRangeZeroBaselineVisible(true);

		plot.setAxisOffset(new RectangleInsets(0,5,0,0));

		NumberAxis domainaxis = (NumberAxis) plot.getDomainAxis();
		// Pins the x axis to the coverage window instead of letting it follow the data.
		domainaxis.setRange(new Range(start, end));

		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(); 
		// Draws lines only, with no point markers, for every isoform series.
		for(int i=0;i<dataset.getSeriesCount();i++){
			renderer.setSeriesShapesVisible(i, false);}
		plot.setRenderer(renderer);

		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		plot.getInsets().trimWidth(5);
		plot.getRangeAxis().setLabelPaint(Color.WHITE);

		return chart;
	}
	
	
	public JPanel run (int width, int height){
		ChartPanel chartPanel = new ChartPanel(jfc);
		chartPanel.setPreferredSize(new Dimension(width, height));
		// ChartPanel handles its own mouse events for zooming and its menu; removing every
		// listener leaves a chart that does not react to the mouse.
		MouseListener[] tab = chartPanel.getMouseListeners();
		for(int i=0;i<tab.length;i++)
			chartPanel.removeMouseListener(tab[i]);
		return chartPanel;
	}



}
