/*
 * Appends a ZK Space with its bar flag set, dividing neighbouring tools; it adds no listeners.
 */
package io.obrifen.doc.ui.toolbar;

import io.obrifen.doc.ui.Docpad;

import org.zkoss.zul.Space;
import org.zkoss.zul.Toolbar;

public class SeparatorInserter implements ToolbarActionInserter {
	@Override
	public void insertTool(Docpad docpad, Toolbar toolbar){
		var space = new Space();
		space.setBar(true);
		toolbar.appendChild(space);
	}
}
