/*
 * Wraps one component in a panel with horizontal and vertical scrollbars that appear only when the
 * component's preferred size exceeds the size it was laid out at. layout lets BorderLayout size
 * the component, then enlarges it to its preferred size at a small inset and sets up each needed
 * scrollbar; handleEvent moves the component by the current scrollbar values.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Panel;
import java.awt.Scrollbar;

public class ScrollDecorator extends Panel {
	protected Scrollbar HscrollBar   = null;
  protected Scrollbar VscrollBar   = null;
	/**
	 * Scrollbar thickness in pixels, also used as the unit increment.
	 */
	private int ScrollBarD = 15;
	private int toplefinsets = 5; //upper left corner
	private Component component = null;

	public ScrollDecorator(Component c) {
			setLayout(new BorderLayout());

			// horizontal scrollbar
			HscrollBar = new Scrollbar(Scrollbar.HORIZONTAL);
			HscrollBar.setVisible(false);
			add("South",HscrollBar);

			// vertical scrollbar
			VscrollBar = new Scrollbar(Scrollbar.VERTICAL);
			VscrollBar.setVisible(false);
			add("East",VscrollBar);

			component = c;
			add("Center", component);
	}
	/**
	 * On a scroll event from a visible bar, places the component at the inset minus both bar
	 * values, e.g. a horizontal value of 40 puts its left edge at -35. All scroll events are
	 * consumed; other events return false.
	 */
	public boolean handleEvent(Event event) {
		switch (event.id) {
			case Event.SCROLL_LINE_UP:
			case Event.SCROLL_LINE_DOWN:
			case Event.SCROLL_PAGE_UP:
			case Event.SCROLL_PAGE_DOWN:
			case Event.SCROLL_ABSOLUTE:
				if (event.target == HscrollBar && HscrollBar.isVisible()) {
					Dimension size = component.size();
					component.reshape(toplefinsets-HscrollBar.getValue(),toplefinsets-VscrollBar.getValue(),size.width,size.height);
				}
				if (event.target == VscrollBar && VscrollBar.isVisible()) {
					Dimension size = component.size();
					component.reshape(toplefinsets-HscrollBar.getValue(),toplefinsets-VscrollBar.getValue(),size.width,size.height);
				}
				return true;
			default:
                return false;
		}
	}
	/**
	 * Tests against the size BorderLayout just gave the center; a width or height of 0 means not
	 * yet laid out, so no bar is shown for it. The bar maximum is the preferred size plus 30,
	 * leaving room past the end, and each layout resets both values to 0.
	 */
	public void layout() {
		super.layout();
		boolean hs=false;
		boolean vs=false;
		Dimension s = component.size();
		Dimension p = component.preferredSize();
		if (s.width > 0 && p.width > s.width) hs=true;
		if (s.height > 0 && p.height > s.height) vs=true;
		int w = s.width;
		int h = s.height;
		if (hs) {
			h -= ScrollBarD;
		}
		if (vs) {
			w -= ScrollBarD;
		}
		component.reshape(toplefinsets,toplefinsets,p.width,p.height);
		if (hs) {
			HscrollBar.setMinimum(0);
			HscrollBar.setMaximum(p.width+30);
			HscrollBar.setVisibleAmount(w);
			HscrollBar.setUnitIncrement(ScrollBarD);
			HscrollBar.reshape(0,size().height-ScrollBarD,size().width,ScrollBarD);
			HscrollBar.setValue(0);
			HscrollBar.setVisible(true);
		} else {
			HscrollBar.setValue(0);
			HscrollBar.setVisible(false);
		}
		if (vs) {
			int d = size().height;
			if (hs) d -= ScrollBarD;
			VscrollBar.setMinimum(0);
			VscrollBar.setMaximum(p.height+30);
			VscrollBar.setVisibleAmount(h);
			VscrollBar.setUnitIncrement(ScrollBarD);
			VscrollBar.reshape(size().width-ScrollBarD,0,ScrollBarD,d);
			VscrollBar.setValue(0);
			VscrollBar.setVisible(true);
		} else {
			VscrollBar.setValue(0);
			VscrollBar.setVisible(false);
		}
	}
}
