/*
 * Adds an Undo button to a docpad toolbar.
 */
package io.obrifen.doc.ui.toolbar;

import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.ui.Docpad;

import org.zkoss.zul.Toolbar;
import org.zkoss.zul.Toolbarbutton;

public class UndoInserter implements ToolbarActionInserter {
	@Override
	public void insertTool(Docpad docpad, Toolbar toolbar){
		
		var editor = Editor.getInstance(docpad);
		
		var btn = new Toolbarbutton();
		btn.setIconSclass("z-icon-rotate-left");
		btn.setTooltiptext("Undo");
		// Each click calls the editor's undo directly, with no selection check and no
		// enabled-state tracking, leaving any empty-history case to the editor.
		btn.addEventListener("onClick", e -> editor.undo());
		
		toolbar.appendChild(btn);
	}
}
