/*
 * Adds a superscript toggle button to a docpad toolbar. A click sets or clears superscript on the
 * selected range, and each docpad change event re-reads the selection so the button's matched
 * state follows it.
 */
package io.obrifen.doc.ui.toolbar;

import io.obrifen.doc.api.editor.Commands;
import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.impl.node.style.TextStyle;
import io.obrifen.doc.ui.Docpad;

import org.zkoss.zul.Toolbar;

public class FontSuperscriptInserter implements ToolbarActionInserter {
	@Override
	public void insertTool(Docpad docpad, Toolbar toolbar){
		
		var editor = Editor.getInstance(docpad);
		
		var btn = new DocpadToolbarbutton();
		btn.setIconSclass("z-icon-superscript");
		btn.setTooltiptext("Superscript");
		btn.addEventListener("onClick", e -> {
			var sv = editor.getSelection();
			// A bare caret has no text to style, so clicks without a range are ignored.
			if (sv == null || !sv.isRange()) {
				return;
			}
			// If every styled run is already superscript, the click removes it; otherwise a mixed
			// or plain selection becomes fully superscript.
			var allSuperscript = sv.allTextStylesMatched(TextStyle::isSuperscript);
			// Subscript is switched off in the same command, so this button never leaves both
			// styles on.
			editor.execute(Commands.findSelection().textStyle(st -> st.withSubscript(false).withSuperscript(!allSuperscript)));
			
			btn.setMatched(!allSuperscript);
		});
		
		docpad.addEventListener("onDocpadChange", e -> {
			// Refreshing is skipped while the toolbar's parent is hidden.
			if (!toolbar.getParent().isVisible()) {
				return;
			}
			
			var sv = editor.getSelection();
			if (sv == null) {
				return;
			}
			
			btn.setMatched(sv.allTextStylesMatched(TextStyle::isSuperscript));
		});
		
		toolbar.appendChild(btn);
	}
}
