/*
 * Adds a strikethrough toggle button. A click on a ranged selection strikes all the text through,
 * unless all of it already is, in which case it removes the line. Each docpad change marks the
 * button when all selected text is struck through.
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

public class FontStrikethroughInserter implements ToolbarActionInserter {
    @Override
    public void insertTool(Docpad docpad, Toolbar toolbar) {
        Editor editor = Editor.getInstance(docpad);
        DocpadToolbarbutton btn = new DocpadToolbarbutton();
        btn.setIconSclass("z-icon-strikethrough");
        btn.setTooltiptext("Strikethrough");
        btn.addEventListener(Events.ON_CLICK, e -> {
            SelectionView sv = editor.getSelection();
            // A caret without a range, or no selection at all, leaves both the styles and the
            // button untouched.
            if (sv == null || !sv.isRange()) return;
            boolean allStrikethrough = sv.allTextStylesMatched(TextStyle::isStrikethrough);
            editor.execute(findSelection().textStyle(style -> style.withStrikethrough(!allStrikethrough)));
            // Sets the look at once rather than waiting for the change event.
            btn.setMatched(!allStrikethrough);
        });
        docpad.addEventListener(DocumentEvents.ON_DOCPAD_CHANGE, e -> {
            if (!toolbar.getParent().isVisible()) return;
            SelectionView sv = editor.getSelection();
            if (sv == null) return;
            btn.setMatched(sv.allTextStylesMatched(TextStyle::isStrikethrough));
        });
        toolbar.appendChild(btn);
    }
}
