/*
 * Adds an editable font-size box with preset sizes from FONT_SIZES. A size can be picked from the
 * list and is applied as an integer, or typed and confirmed with Enter and applied as a double.
 * Each docpad change writes the selection's shared size into the box, or clears it when sizes
 * differ.
 */
package io.obrifen.doc.ui.toolbar;

import static io.obrifen.doc.api.editor.Commands.findSelection;

import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.editor.SelectionView;
import io.obrifen.doc.api.impl.node.style.TextStyle;
import io.obrifen.doc.ui.Docpad;
import io.obrifen.doc.ui.event.DocumentEvents;

import java.util.Arrays;

import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Toolbar;

public class FontSizeInserter implements ToolbarActionInserter {
    public static final String[] FONT_SIZES =
            new String[] { "8", "9", "10", "11", "12", "14", "16", "18", "20",
                    "22", "24", "26", "28", "36", "48", "72" };

    @Override
    public void insertTool(Docpad docpad, Toolbar toolbar) {
        Editor editor = Editor.getInstance(docpad);
        Combobox cb = new Combobox();
        cb.setTooltiptext("Font Size");
        cb.setWidth("100px");
        // Every preset label is a whole number, which the select listener below depends on when it
        // parses with Integer.parseInt.
        Arrays.stream(FONT_SIZES).forEach(cb::appendItem);
        // ON_OK fires when the user presses Enter in the box.
        cb.addEventListener(Events.ON_OK, e -> {
            String f = cb.getValue();
            double size;
            try {
                // Typed values may be fractional, e.g. "10.5"
                size = Double.parseDouble(f);
            } catch (NumberFormatException ex) {
                // shown at the box, and the selection keeps its size
                throw new WrongValueException(cb, "Not a font size: " + f);
            }
            editor.execute(findSelection().textStyle(style -> style.withFontSize(size)));
        });
        cb.addEventListener(Events.ON_SELECT, e -> {
            Comboitem selected = cb.getSelectedItem();
            if (selected == null) return;
            String f = selected.getLabel();
            editor.execute(findSelection().textStyle(style -> style.withFontSize(Integer.parseInt(f))));
        });
        // Index 4 is "12", the size shown until a change event reports the selection.
        cb.setSelectedIndex(4);
        docpad.addEventListener(DocumentEvents.ON_DOCPAD_CHANGE, e -> {
            if (!toolbar.getParent().isVisible()) return;
            SelectionView sv = editor.getSelection();
            if (sv == null) return;
            boolean allMatched = sv.allTextStylesMatched(TextStyle::getFontSize);
            if (allMatched) {
                double fs = sv.getStartTextNodeStyle(TextStyle::getFontSize);
                // Whole sizes drop the decimal part, so 12.0 shows as "12" while 10.5 stays
                // "10.5".
                cb.setValue(fs == (int) fs ? String.valueOf((int) fs) : String.valueOf(fs));
            } else {
                // Sizes that differ across the selection clear the box.
                cb.setValue("");
            }
        });
        toolbar.appendChild(cb);
    }
}
