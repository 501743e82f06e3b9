/*
 * Adds a color picker for the text color of the selection. Changing the picker decodes its color
 * string and applies it to the selection's text styles. Each docpad change reads the color of the
 * start text node and shows it only when the whole selection shares it, so the picker follows the
 * caret.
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

public class FontColorInserter implements ToolbarActionInserter {
    @Override
    public void insertTool(Docpad docpad, Toolbar toolbar) {
        Editor editor = Editor.getInstance(docpad);
        Colorbox colorbox = new Colorbox();
        colorbox.setTooltiptext("Font Color");
        colorbox.addEventListener(Events.ON_CHANGE, e -> {
            Color color = Color.decode(colorbox.getColor());
            editor.execute(findSelection().textStyle(style -> style.withColor(color)));
        });
        docpad.addEventListener(DocumentEvents.ON_DOCPAD_CHANGE, e -> {
            // Skips the refresh while the toolbar's container is hidden.
            if (!toolbar.getParent().isVisible()) return;
            SelectionView sv = editor.getSelection();
            if (sv == null) return;
            // A getter of another type picks the Function overload, which compares the extracted
            // values across the selection.
            boolean allMatched = sv.allTextStylesMatched(TextStyle::getColor);
            Color color = sv.getStartTextNodeStyle(TextStyle::getColor);
            // White stands in when colors differ or the start node has no color.
            String c = allMatched && color != null ? Color.toHexString(color) : "#FFFFFF";
            colorbox.setColor(c);
        });
        toolbar.appendChild(colorbox);
    }
}
