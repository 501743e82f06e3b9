/*
 * Adds a color picker that sets the background color of the selected text and reflects it back. A
 * change in the picker decodes its color string and applies it as the background of the
 * selection's text styles. Each docpad change reads the start text node's background and shows it
 * only when the whole selection shares it.
 */
package io.obrifen.doc.ui.toolbar;

import static io.obrifen.doc.api.editor.Commands.findSelection;

import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.editor.SelectionView;
import io.obrifen.doc.api.impl.node.style.Color;
import io.obrifen.doc.api.impl.node.style.TextStyle;
import io.obrifen.doc.ui.Docpad;
import io.obrifen.doc.ui.event.DocumentEvents;

import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkex.zul.Colorbox;
import org.zkoss.zul.Toolbar;

public class FontBackgroundColorInserter implements ToolbarActionInserter {
    @Override
    public void insertTool(Docpad docpad, Toolbar toolbar) {
        Editor editor = Editor.getInstance(docpad);
        Colorbox colorbox = new Colorbox();
        colorbox.setTooltiptext("Font Background Color");
        colorbox.addEventListener(Events.ON_CHANGE, e -> {
            Color color = Color.decode(colorbox.getColor());
            editor.execute(findSelection().textStyle(style -> style.withBackgroundColor(color)));
        });
        docpad.addEventListener(DocumentEvents.ON_DOCPAD_CHANGE, e -> {
            if (!toolbar.getParent().isVisible()) return;
            SelectionView sv = editor.getSelection();
            if (sv == null) return;
            boolean allMatched = sv.allTextStylesMatched(TextStyle::getBackgroundColor);
            Color color = sv.getStartTextNodeStyle(TextStyle::getBackgroundColor);
            // White is shown when backgrounds differ across the selection or the start node has
            // none.
            String c = allMatched && color != null ? Color.toHexString(color) : "#FFFFFF";
            colorbox.setColor(c);
        });
        toolbar.appendChild(colorbox);
    }
}
