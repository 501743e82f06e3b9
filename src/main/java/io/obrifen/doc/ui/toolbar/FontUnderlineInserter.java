/*
 * Adds an underline toggle button to a docpad toolbar. A click sets or clears underline on the
 * selected range, and each docpad change event re-reads the selection so the button's matched
 * state follows it.
 */
package io.obrifen.doc.ui.toolbar;

import io.obrifen.doc.api.editor.Commands;
import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.impl.node.style.TextStyle;
import io.obrifen.doc.ui.Docpad;

import org.zkoss.zul.Toolbar;

public class FontUnderlineInserter implements ToolbarActionInserter {
	@Override
	public void insertTool(Docpad docpad, Toolbar toolbar){
		
		var editor = Editor.getInstance(docpad);
		
		var btn = new DocpadToolbarbutton();
		btn.setIconSclass("z-icon-underline");
		btn.setTooltiptext("Underline");
		btn.addEventListener("onClick", e -> {
			var sv = editor.getSelection();
			if (sv == null || !sv.isRange()) {
				return;
			}
			
			// If every styled run is already underlined, the click removes the underline;
			// otherwise a partly underlined selection becomes fully underlined.
			var allUnderline = sv.allTextStylesMatched(TextStyle::isUnderline);
			editor.execute(Commands.findSelection().textStyle(st -> st.withUnderline(!allUnderline)));
			
			// The matched state is set from the computed result at once, without waiting for the
			// next change event.
			btn.setMatched(!allUnderline);
		});
		
		docpad.addEventListener("onDocpadChange", e -> {
			if (!toolbar.getParent().isVisible()) {
				return;
			}
			
			var sv = editor.getSelection();
			if (sv == null) {
				return;
			}
			
			btn.setMatched(sv.allTextStylesMatched(TextStyle::isUnderline));
		});
		
		toolbar.appendChild(btn);
	}
}
