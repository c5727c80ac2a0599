package savant.plugin;

import javax.swing.JPanel;

/**
 * Stand-in for the genome browser's class: a plug-in that the browser loads and gives a panel.
 */
public abstract class SavantPanelPlugin {

	public abstract void init(JPanel panel);

	public abstract String getTitle();
}
