/*
 * Each implementation appends its tool's components for one docpad to the given toolbar.
 */
package io.obrifen.doc.ui.toolbar;

import io.obrifen.doc.ui.Docpad;

import org.zkoss.zul.Toolbar;

public interface ToolbarActionInserter {
	void insertTool(Docpad docpad, Toolbar toolbar);
}
