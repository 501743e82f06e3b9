/*
 * Adds a line-spacing button that opens a popup of fixed spacing values. Choosing a value sets the
 * line height of the selected paragraphs and checks that item. Each docpad change event re-reads
 * the selection to move the check.
 */
package io.obrifen.doc.ui.toolbar;

import io.obrifen.doc.api.editor.Commands;
import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.impl.node.style.ParagraphStyle;
import io.obrifen.doc.ui.Docpad;

import java.util.Arrays;

import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Toolbar;
import org.zkoss.zul.Toolbarbutton;
import org.zkoss.zul.impl.LabelImageElement;

public class ParagraphSpacingInserter implements ToolbarActionInserter {
	
	/**
	 * Each entry is both a menu label and, through Double.parseDouble, the applied line height, so
	 * every entry must be a valid decimal string.
	 */
	public static final String[] SPACINGS = new String[] {"1.0", "1.15", "1.5", "2.0", "2.5", "3.0"};
	@Override
	public void insertTool(Docpad docpad, Toolbar toolbar){
		
		var editor = Editor.getInstance(docpad);
		
		var btn = new Toolbarbutton();
		btn.setIconSclass("z-icon-text-height");
		btn.setTooltiptext("Paragraph Spacing");
		var pp = new Menupopup();
		btn.setPopupAttributes(pp, "after_start", null, null, "toggle");
		Arrays.stream(SPACINGS).forEach(s -> {
			var item = new Menuitem(s);
			item.addEventListener("onClick", e -> {
				editor.execute(Commands.findSelection().paragraphStyle(style -> style.withLineHeight(Double.parseDouble(s))));
				
				// Clears the check from every item before marking the clicked one; the cast
				// expects the popup to hold only menu items.
				pp.getChildren().forEach(i -> ((LabelImageElement)i).setIconSclass(null));
				item.setIconSclass("z-icon-check");
			});
			pp.appendChild(item);
		});
		
		
		docpad.addEventListener("onDocpadChange", e -> {
			if (!toolbar.getParent().isVisible()) {
				return;
			}
			
			var sv = editor.getSelection();
			if (sv == null) {
				return;
			}
			
			// A selection mixing line heights leaves no item checked.
			boolean allMatched = sv.allParagraphStyleMatched(ParagraphStyle::getLineHeight);
			var lineHeight = String.valueOf(sv.getStartParagraphStyle(ParagraphStyle::getLineHeight));
			
			pp.getChildren().forEach(i -> {
				var mi = (Menuitem) i;
				// Labels are compared as text with String.valueOf of the start paragraph's height,
				// so 2.0 gives "2.0" and checks that item, while a height with no matching label
				// checks nothing.
				mi.setIconSclass(!allMatched || !mi.getLabel().equals(lineHeight) ? "" : "z-icon-check");
			});
		});
		
		toolbar.appendChild(btn);
		toolbar.appendChild(pp);
	}
}
