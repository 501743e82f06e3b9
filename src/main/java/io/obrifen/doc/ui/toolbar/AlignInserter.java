/*
 * Adds an alignment button whose popup lists each ParagraphStyle.Align value. Clicking an item
 * applies that alignment to the selected paragraphs through the editor and copies the item's icon
 * onto the button. Each docpad change re-reads the alignment of the selection's start paragraph,
 * so the button icon follows the caret. The button and its popup are both appended to the toolbar.
 */
package io.obrifen.doc.ui.toolbar;

import static io.obrifen.doc.api.editor.Commands.findSelection;

import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.editor.SelectionView;
import io.obrifen.doc.api.impl.node.style.ParagraphStyle;
import io.obrifen.doc.ui.Docpad;
import io.obrifen.doc.ui.event.DocumentEvents;

import java.util.Arrays;

import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Toolbar;
import org.zkoss.zul.Toolbarbutton;

public class AlignInserter implements ToolbarActionInserter {
    @Override
    public void insertTool(Docpad docpad, Toolbar toolbar) {
        Editor editor = Editor.getInstance(docpad);
        Toolbarbutton btn = new Toolbarbutton();
        btn.setIconSclass("z-icon-align-left");
        btn.setTooltiptext("Align");
        Menupopup pp = new Menupopup();
        // Opens the popup below the button, aligned to its start edge, and toggles it open or
        // closed on repeated clicks.
        btn.setPopupAttributes(pp, "after_start", null, null, "toggle");
        Arrays.stream(ParagraphStyle.Align.values()).forEach(v-> {
            Menuitem item = new Menuitem();
            // The icon class is the value's toString in lower case after a fixed prefix, so a
            // value printing as CENTER gives z-icon-align-center.
            String iconSclass = "z-icon-align-" + v.toString().toLowerCase();
            item.setIconSclass(iconSclass);
            item.setTooltiptext(v + " align");
            item.addEventListener(Events.ON_CLICK, e -> {
                editor.execute(findSelection().paragraphStyle(style -> style.withAlign(v)));
                btn.setIconSclass(iconSclass);
            });
            pp.appendChild(item);
        });
        docpad.addEventListener(DocumentEvents.ON_DOCPAD_CHANGE, e -> {
            // Skips the refresh while the toolbar's container is hidden.
            if (!toolbar.getParent().isVisible()) return;
            SelectionView sv = editor.getSelection();
            if (sv == null) return;
            String iconSclass = "z-icon-align-"
                    + sv.<ParagraphStyle.Align>getStartParagraphStyle(ParagraphStyle::getAlign).toString().toLowerCase();
            btn.setIconSclass(iconSclass);
        });
        toolbar.appendChild(btn);
        toolbar.appendChild(pp);
    }
}
