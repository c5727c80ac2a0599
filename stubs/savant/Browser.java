package savant;

import java.awt.BorderLayout;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import SolraRia.SolraRiaPlugin;
import savant.api.util.NavigationUtils;
import savant.api.util.TrackUtils;
import savant.plugin.SavantPanelPlugin;
import savant.util.Range;
import savant.view.tracks.BAMTrack;

/**
 * Stand-in for the genome browser: a window holding the plug-in's panel and a location field.
 * Usage: Browser REFERENCE:FROM-TO BAM...  (the BAM files are opened as tracks)
 */
public class Browser {

	public static void main(String[] args) {
		for (int i = 1; i < args.length; i++) {
			TrackUtils.addTrack(new BAMTrack(new File(args[i])));
		}
		SwingUtilities.invokeLater(() -> {
			SavantPanelPlugin plugin = new SolraRiaPlugin();
			JPanel panel = new JPanel();
			plugin.init(panel);
			JTextField location = new JTextField(args.length > 0 ? args[0] : "");
			location.addActionListener(e -> navigate(location.getText()));
			JFrame frame = new JFrame(plugin.getTitle());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(location, BorderLayout.NORTH);
			frame.add(new JScrollPane(panel), BorderLayout.CENTER);
			frame.setSize(1000, 800);
			frame.setVisible(true);
			navigate(location.getText());
		});
	}

	/**
	 * Moves the view to REFERENCE:FROM-TO; other text is ignored.
	 */
	private static void navigate(String location) {
		Matcher parts = Pattern.compile("(.+):(\\d+)-(\\d+)").matcher(location.trim());
		if (parts.matches()) {
			NavigationUtils.navigateTo(parts.group(1), new Range(Integer.parseInt(parts.group(2)), Integer.parseInt(parts.group(3))));
		}
	}
}
