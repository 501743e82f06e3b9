/*
 * Fills the exporter slot, but insertTool adds no component, so the toolbar is left unchanged.
 */
package io.obrifen.doc.ui.toolbar;

import io.obrifen.doc.ui.Docpad;

import org.zkoss.zul.Toolbar;

public class ExporterInserter implements ToolbarActionInserter {
    @Override
    public void insertTool(Docpad docpad, Toolbar toolbar) {
    }
}
