/*
 * Adds a read-only drop-down of the font families in FONTS, each item drawn in its own face.
 * Picking an item restyles the box in that face and applies the family to the selection's text.
 * Each docpad change selects the shared family of the selection, or blanks the box when families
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

import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Toolbar;

public class FontFamilyInserter implements ToolbarActionInserter {
    public static final String[] FONTS =
            new String[] { "Times New Roman", "Georgia", "Arial", "Helvetica",
                    "Verdana", "Tahoma", "Courier New", "Monaco", "Comic Sans MS",
                    "Brush Script MT", "Impact", "Papyrus", "Trebuchet" };

    @Override
    public void insertTool(Docpad docpad, Toolbar toolbar) {
        Editor editor = Editor.getInstance(docpad);
        Combobox cb = new Combobox();
        // Read-only, so only the listed families can be chosen and no text can be typed.
        cb.setReadonly(true);
        cb.setTooltiptext("Font Family");
        Arrays.stream(FONTS).forEach(f -> {
            Comboitem item = new Comboitem(f);
            item.setStyle("font-family:" + f + ";");
            cb.appendChild(item);
        });
        cb.addEventListener(Events.ON_SELECT, e -> {
            Comboitem selected = cb.getSelectedItem();
            if (selected == null) return;
            String f = selected.getLabel();
            cb.setStyle("font-family:" + f + ";");
            editor.execute(findSelection().textStyle(style -> style.withFontFamily(f)));
        });
        // Starts on the first family, Times New Roman, until a change event reports the selection.
        cb.setSelectedIndex(0);
        docpad.addEventListener(DocumentEvents.ON_DOCPAD_CHANGE, e -> {
            if (!toolbar.getParent().isVisible()) return;
            SelectionView sv = editor.getSelection();
            if (sv == null) return;
            boolean allMatched = sv.allTextStylesMatched(TextStyle::getFontFamily);
            if (allMatched) {
                String f = sv.getStartTextNodeStyle(TextStyle::getFontFamily);
                cb.setStyle("font-family:" + f + ";");
                // A family outside FONTS gives index -1 here, which is passed on to the box
                // unchanged.
                cb.setSelectedIndex(Arrays.asList(FONTS).indexOf(f));
            } else {
                // Mixed families blank the box's text, while its face style stays from the last
                // shared family.
                cb.setValue("");
            }
        });
        toolbar.appendChild(cb);
    }
}
