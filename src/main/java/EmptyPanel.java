/*
 * Shows an empty content area: a GridBagLayout panel fills the center of a BorderLayout, and init
 * empties it and removes the main menu's command buttons.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Panel;

public class EmptyPanel extends java.awt.Panel implements Initiable {

	private java.awt.Panel title;
	private java.awt.Panel panel;
	private java.awt.GridBagLayout panelLayout;

	public EmptyPanel() {

		super();
		this.setLayout(new java.awt.BorderLayout());
		
		panel = new java.awt.Panel();
		panelLayout = new java.awt.GridBagLayout();
		panel.setLayout(panelLayout);
		this.add("Center", panel);

	}
	/**
	 * Clears the panel and removes the command buttons.
	 */
	public void init() {

		this.panel.removeAll();
		MainMenu.removeCommandButtons();
		
		// Validating and laying out again updates the now-empty panel.
		this.panel.validate();
		this.panel.doLayout();
	}
}
