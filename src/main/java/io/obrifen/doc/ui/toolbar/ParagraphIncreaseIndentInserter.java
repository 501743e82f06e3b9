/*
 * Adds an Increase Indent button that raises the indent of each paragraph in the current
 * selection.
 */
package io.obrifen.doc.ui.toolbar;

import io.obrifen.doc.api.editor.Commands;
import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.ui.Docpad;

import org.zkoss.zul.Toolbar;
import org.zkoss.zul.Toolbarbutton;

public class ParagraphIncreaseIndentInserter implements ToolbarActionInserter {
	@Override
	public void insertTool(Docpad docpad, Toolbar toolbar){
		
		var editor = Editor.getInstance(docpad);
		
		var btn = new Toolbarbutton();
		btn.setIconSclass("z-icon-indent");
		btn.setTooltiptext("Increase Indent");
		// No upper bound is applied, so each click adds one: indent 3 becomes 4.
		btn.addEventListener("onClick", e -> editor.execute(Commands.findSelection()
				.paragraphStyle(style -> style.withIndent(style.getIndent() + 1))));
		
		toolbar.appendChild(btn);
	}
}
