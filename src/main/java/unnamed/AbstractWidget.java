package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Represents the smallest unit in the UI.
 */
public abstract class AbstractWidget implements Persistable {
	
	public int borderWidth=0;
	
	public abstract void paint(int x, int y, int w, int h, Graphics g);
	
	public void onEvent(BaseScreen screen, Item item, long time, ClippingRegion context) {
//		Suppress
	}
	
	public void onShow() {
	}
	
	public void onResume() {
	}
	
	public void onPause() {
	}
	
	/**
	 * Reads only the border width as one int, so read and write must keep the same field order.
	 */
	public void read(DataInputStream in) throws IOException {
		borderWidth=in.readInt();
	}
	
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(borderWidth);
	}
}
