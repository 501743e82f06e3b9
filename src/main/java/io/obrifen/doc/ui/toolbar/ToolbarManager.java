/*
 * Maps action names, given as strings or ToolbarAction constants, to the inserters that build
 * their tools.
 */
package io.obrifen.doc.ui.toolbar;

public interface ToolbarManager {
    void registerInserter(String name, ToolbarActionInserter inserter);
	void registerInserter(ToolbarAction name, ToolbarActionInserter inserter);
	ToolbarActionInserter getInserter(String action);
}
