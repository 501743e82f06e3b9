/*
 * Adds a subscript toggle button to a docpad toolbar. A click sets or clears subscript on the
 * selected range, and each docpad change event re-reads the selection so the button's matched
 * state follows it.
 */
package io.obrifen.doc.ui.toolbar;

import io.obrifen.doc.api.editor.Commands;
import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.impl.node.style.TextStyle;
import io.obrifen.doc.ui.Docpad;

import org.zkoss.zul.Toolbar;

public class FontSubscriptInserter implements ToolbarActionInserter {
	@Override
	public void insertTool(Docpad docpad, Toolbar toolbar){
		
		var editor = Editor.getInstance(docpad);
		
		var btn = new DocpadToolbarbutton();
		btn.setIconSclass("z-icon-subscript");
		btn.setTooltiptext("Subscript");
		btn.addEventListener("onClick", e -> {
			var sv = editor.getSelection();
			// A bare caret has no text to style, so clicks without a range are ignored.
			if (sv == null || !sv.isRange()) {
				return;
			}
			// If every styled run is already subscript, the click removes it; otherwise a mixed or
			// plain selection becomes fully subscript.
			var allSubscript = sv.allTextStylesMatched(TextStyle::isSubscript);
			// Superscript is switched off in the same command, so this button never leaves both
			// styles on.
			editor.execute(Commands.findSelection().textStyle(st -> st.withSuperscript(false).withSubscript(!allSubscript)));
			
			btn.setMatched(!allSubscript);
		});
		
		docpad.addEventListener("onDocpadChange", e -> {
			if (!toolbar.getParent().isVisible()) {
				return;
			}
			
			var sv = editor.getSelection();
			if (sv == null) {
				return;
			}
			
			// Unlike a click, a refresh also runs for a non-range selection.
			btn.setMatched(sv.allTextStylesMatched(TextStyle::isSubscript));
		});
		
		toolbar.appendChild(btn);
	}
}
