/*
 * Adds a bold toggle button. A click flips bold over a ranged selection, and each docpad change
 * sets the button's matched look from whether all selected text is bold.
 */
package io.obrifen.doc.ui.toolbar;

import static io.obrifen.doc.api.editor.Commands.findSelection;

import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.editor.SelectionView;
import io.obrifen.doc.api.impl.node.style.TextStyle;
import io.obrifen.doc.ui.Docpad;
import io.obrifen.doc.ui.event.DocumentEvents;

import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Toolbar;

public class FontBoldInserter implements ToolbarActionInserter {
    @Override
    public void insertTool(Docpad docpad, Toolbar toolbar) {
        Editor editor = Editor.getInstance(docpad);
        DocpadToolbarbutton btn = new DocpadToolbarbutton();
        btn.setIconSclass("z-icon-bold");
        btn.setTooltiptext("Bold");
        btn.addEventListener(Events.ON_CLICK, e -> {
            SelectionView sv = editor.getSelection();
            // A caret with no range, or no selection at all, leaves both the styles and the button
            // untouched.
            if (sv == null || !sv.isRange()) return;
            // If all the text is already bold, the click removes bold; mixed or no bold makes the
            // whole range bold.
            boolean allBold = sv.allTextStylesMatched(TextStyle::isBold);
            editor.execute(findSelection().textStyle(style -> style.withBold(!allBold )));
            // Updates the look at once, without waiting for the change event to report the new
            // styles.
            btn.setMatched(!allBold);
        });
        docpad.addEventListener(DocumentEvents.ON_DOCPAD_CHANGE, e -> {
            if (!toolbar.getParent().isVisible()) return;
            SelectionView sv = editor.getSelection();
            if (sv == null) return;
            // A boolean getter picks the Predicate overload of allTextStylesMatched, which asks
            // whether every text style passes the test.
            btn.setMatched(sv.allTextStylesMatched(TextStyle::isBold));
        });
        toolbar.appendChild(btn);
    }
}
