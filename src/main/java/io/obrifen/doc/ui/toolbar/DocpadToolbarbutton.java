package io.obrifen.doc.ui.toolbar;

import org.zkoss.zul.Toolbarbutton;

public class DocpadToolbarbutton extends Toolbarbutton {
    private boolean _matched;

    /**
     * Sets whether the button is on or off. Sclass z-docpad-toolbar-matched is added/removed.
     */
    public void setMatched(boolean matched) {
        // The sclass is changed only when the state flips, so repeated calls with the same value
        // do nothing.
        if (_matched != matched) {
            _matched = matched;
            if (_matched) {
                addSclass("z-docpad-toolbar-matched");
            } else {
                removeSclass("z-docpad-toolbar-matched");
            }
        }
    }

    public boolean isMatched() {
        return _matched;
    }
}
