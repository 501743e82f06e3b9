/*
 * Adds a read-only combobox listing every paragraph type. Selecting an entry applies that type to
 * the selected paragraphs. Each docpad change event re-reads the selection, showing the shared
 * type or an empty value when types differ.
 */
package io.obrifen.doc.ui.toolbar;

import io.obrifen.doc.api.editor.Commands;
import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.impl.node.style.ParagraphStyle;
import io.obrifen.doc.ui.Docpad;

import java.util.Arrays;

import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Toolbar;

public class ParagraphTypeInserter implements ToolbarActionInserter {
	
	@Override
	public void insertTool(Docpad docpad, Toolbar toolbar){
		
		var editor = Editor.getInstance(docpad);
		
		var cb = new Combobox();
		cb.setReadonly(true);
		cb.setTooltiptext("Paragraph Type");
		Arrays.stream(ParagraphStyle.Type.values()).forEach(t -> {
			// Labels come from each type's toString, and they are parsed back from that text when
			// an entry is chosen.
			var item = new Comboitem(t.toString());
			cb.appendChild(item);
		});
		cb.addEventListener("onSelect", e -> {
			var selected = cb.getSelectedItem();
			if (selected == null) {
				return;
			}
			
			// The label is upper-cased and passed to valueOf. This requires each type's toString
			// to match its constant name apart from case; otherwise valueOf throws
			// IllegalArgumentException.
			final var t = ParagraphStyle.Type.valueOf(selected.getLabel().toUpperCase());
			editor.execute(Commands.findSelection().paragraphStyle(style -> style.withType(t)));
		});
		cb.setSelectedIndex(0);
		
		docpad.addEventListener("onDocpadChange", e -> {
			if (!toolbar.getParent().isVisible()) {
				return;
			}
			
			var sv = editor.getSelection();
			if (sv == null) {
				return;
			}
			
			boolean allMatched = sv.allParagraphStyleMatched(ParagraphStyle::getType);
			if (allMatched) {
				var t = sv.getStartParagraphStyle(ParagraphStyle::getType).toString().toLowerCase();
				// Labels are compared ignoring case, and null is passed to setSelectedItem if none
				// matches.
				cb.setSelectedItem(cb.getItems().stream().filter(i -> i.getLabel().equalsIgnoreCase(t)).findFirst().orElse(null));
			} else {
				// A selection mixing paragraph types shows an empty value rather than any one
				// type.
				cb.setValue("");
			}
		});
		
		toolbar.appendChild(cb);
	}
}
