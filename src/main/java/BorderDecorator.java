import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Shows one component inside a border of the given width and colour, with a gap between the
 * border and the component.
 */
public class BorderDecorator extends Panel {

	private int width;
	private Color color;
	private int gap;

	public BorderDecorator(Component c, int width, Color color, int gap) {
		setLayout(new BorderLayout());
		this.width = width;
		this.color = color;
		this.gap = gap;
		add("Center", c);
	}

	public Insets getInsets() {
		int i = width + gap;
		return new Insets(i, i, i, i);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(color);
		for (int i = 0; i < width; i++) {
			g.drawRect(i, i, d.width - 1 - 2 * i, d.height - 1 - 2 * i);
		}
	}
}
