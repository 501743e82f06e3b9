package org.zkoss.zkex.zul;

import java.io.IOException;

import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.Textbox;

/**
 * Stand-in for the colour box of ZK's PE edition, which no registry here serves: a CE text box
 * shown as the browser's colour input. It holds the colour as "#rrggbb" and fires onChange when
 * the user picks one.
 */
public class Colorbox extends Textbox {
	public Colorbox() {
		setInstant(true);
	}

	public String getColor() {
		return getValue();
	}

	/** Kept in lower case, as the browser's colour input holds it. */
	public void setColor(String color) {
		setValue(color.toLowerCase());
	}

	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		render(renderer, "type", "color");
	}
}
