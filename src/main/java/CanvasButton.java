/*
 * Draws an image button on a canvas: the up, down, selected and selected-down images are made from
 * byte arrays in a shared static table, and a half-transparent copy of the up image is used when
 * disabled. setIcons must be called before any button is built, since initImage looks every name
 * up in that table. A press inside an enabled button sets the down state, and the release redraws
 * it and calls action on the listener component. paint picks the image from the down, enabled,
 * selected and selected-active flags.
 */
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.Hashtable;

public class CanvasButton extends java.awt.Canvas {

	static class CanvasButtonDisableFilter extends RGBImageFilter {
		public CanvasButtonDisableFilter() {
			super();
			canFilterIndexColorModel = true;
		}
		
		// keeps the colour and halves the pixel's opacity, so transparent pixels stay transparent
		public int filterRGB(int x, int y, int rgb) {
			// For example, alpha 255 becomes (255+1)/2 = 128, and alpha 0 becomes 1/2 = 0.
			return (rgb & 0x00FFFFFF) | ((((rgb >>> 24) + 1) / 2) << 24);
		}
	}

	int w;
	int h;
	boolean clicked=false;
	boolean selected=false;
	boolean selectedactive=false;
	boolean down = false;
	boolean enabled = true;
	Image UPimage;
	Image DOWNimage;
	Image SELECTimage;
	Image SELECTDOWNimage;
	Image DISABLEimage;
	java.awt.Component listener;

	private static String iconURL;
	private static Hashtable icons;

	public CanvasButton(String up,java.awt.Component listener) {
		this(up,null,null,null,listener);
	}
	public CanvasButton(String up, String down,java.awt.Component listener) {
		this(up,down,null,null,listener);
	}
	public CanvasButton(String up_url, String down_url, String select_url, String select_down_url,java.awt.Component listener) {
		super();
		initImage(up_url,down_url,select_url,select_down_url);
		// When waitForAll has returned normally, the images are loaded, so these are the real
		// sizes rather than the -1 reported for an image that is still loading.
		w=UPimage.getWidth(this);
		h=UPimage.getHeight(this);
		setSize(UPimage.getWidth(this),UPimage.getHeight(this));
		this.listener=listener;
	}
	public java.awt.Dimension getMinimumSize() {
		return getPreferredSize();
	}
	public java.awt.Dimension getPreferredSize() {
		return new java.awt.Dimension(UPimage.getWidth(this), UPimage.getHeight(this));
	}
	private void initImage(String up,String down, String select, String select_down) {

		try {
			MediaTracker tracker = new MediaTracker(this);

			UPimage=getToolkit().createImage((byte[])icons.get(up));
			tracker.addImage(UPimage,0);

			if (down!=null) {
				DOWNimage=getToolkit().createImage((byte[])icons.get(down));
				tracker.addImage(DOWNimage,1);
			}

			if (select!=null) {
				SELECTimage=getToolkit().createImage((byte[])icons.get(select));
				tracker.addImage(SELECTimage,2);
			}
			
			if (select_down!=null) {
				SELECTDOWNimage=getToolkit().createImage((byte[])icons.get(select_down));
				tracker.addImage(SELECTDOWNimage,3);
			}

			tracker.waitForAll();
		}
		catch(InterruptedException e) {
			e.printStackTrace();
		}
		
		DISABLEimage = createImage(new FilteredImageSource(UPimage.getSource(),  
				new CanvasButtonDisableFilter())); 
	}
	public boolean isEnabled() {
		return enabled;
	}
	public boolean isSelected() {
		return selected;
	}
	public boolean mouseDown(java.awt.Event e,int x, int y) {
		// Only a point strictly inside the bounds starts a press, and only on an enabled button;
		// the event is consumed either way.
		if (x<w && y<h && x>0 && y>0 && enabled) {
			clicked=true;
			down=true;
			repaint();

		}

		return true;
	}
	public boolean mouseUp(java.awt.Event e, int x, int y) {
		if (down) {
			down=false;
			// Drawing directly through getGraphics puts the up image on screen before the listener
			// runs below, which a queued repaint would not do.
			Graphics g = getGraphics();
			paint(g);
			g.dispose();
		}
		// The listener is notified only when the press started on the enabled button.
		if (clicked) listener.action(e,"button pressed");
		clicked=false;
		return true;
	}
	public void paint(java.awt.Graphics g) {
		// A pressed button shows the down image, or the selected-down image when selected and
		// selected-active and that image exists; an unpressed enabled button shows the selected
		// image, falling back to the down image, or else the up image.
		if (down) {
			if(selected && selectedactive) {
				if(SELECTDOWNimage!=null)
					g.drawImage(SELECTDOWNimage,0,0,this);
				else
					g.drawImage(DOWNimage,0,0,this);

			}
			else {
				g.drawImage(DOWNimage,0,0,this);
			}
		}else if (enabled) {
			if (selected) {
				if(SELECTimage!=null)
					g.drawImage(SELECTimage,0,0,this);
				else
					g.drawImage(DOWNimage,0,0,this);
			}
			else
				g.drawImage(UPimage,0,0,this);
		}
		else {
			g.drawImage(DISABLEimage,0,0,this);
		}
	}
	public void setDown(boolean b) {
		down=b;
		repaint();
	}
	public void setEnabled(boolean b) {
		enabled = b;
		repaint();
	}
	public static void setIconURL(String iconURL) {
		CanvasButton.iconURL = iconURL;
	}
	public static void setIcons(Hashtable icons) {
		CanvasButton.icons = icons;
	}
	public void setSelected(boolean b) {
		selected=b;
		repaint();
	}
	public void setSelectedActive(boolean b) {
		// No repaint here, because this flag only affects painting while the button is down.
		selectedactive=b;
	}
}
