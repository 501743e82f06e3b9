/*
 * Adds no component to the toolbar; calling insertTool leaves it unchanged.
 */
package io.obrifen.doc.ui.toolbar;

import io.obrifen.doc.ui.Docpad;

import org.zkoss.zul.Toolbar;

public class ImporterInserter implements ToolbarActionInserter {
	@Override
	public void insertTool(Docpad docpad, Toolbar toolbar){
	}
}
