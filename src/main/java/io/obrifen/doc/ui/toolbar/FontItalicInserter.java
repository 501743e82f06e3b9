/*
 * Adds an italic toggle button. A click on a ranged selection makes all its text italic, or
 * removes italic when every part already has it. Each docpad change marks the button from whether
 * the whole selection is italic.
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

public class FontItalicInserter implements ToolbarActionInserter {
    @Override
    public void insertTool(Docpad docpad, Toolbar toolbar) {
        Editor editor = Editor.getInstance(docpad);
        DocpadToolbarbutton btn = new DocpadToolbarbutton();
        btn.setIconSclass("z-icon-italic");
        btn.setTooltiptext("Italic");
        btn.addEventListener(Events.ON_CLICK, e -> {
            SelectionView sv = editor.getSelection();
            // Without a selection, or with only a caret, the click does nothing.
            if (sv == null || !sv.isRange()) return;
            boolean allItalic = sv.allTextStylesMatched(TextStyle::isItalic);
            editor.execute(findSelection().textStyle(style -> style.withItalic(!allItalic)));
            btn.setMatched(!allItalic);
        });
        docpad.addEventListener(DocumentEvents.ON_DOCPAD_CHANGE, e -> {
            // A hidden toolbar is not refreshed.
            if (!toolbar.getParent().isVisible()) return;
            SelectionView sv = editor.getSelection();
            // No selection leaves the button in its last state.
            if (sv == null) return;
            btn.setMatched(sv.allTextStylesMatched(TextStyle::isItalic));
        });
        toolbar.appendChild(btn);
    }
}
