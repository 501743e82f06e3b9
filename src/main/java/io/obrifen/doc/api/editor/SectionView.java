/*
 * Wraps a section node to give views of its header and footer for a chosen page type.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.impl.node.PageType;
import io.obrifen.doc.api.impl.node.SectionNode;

public class SectionView extends ContainerView<SectionNode> {

    protected SectionView(SectionNode node) {
        super(node);
    }

    public HeaderView getHeader(PageType pageType) {
        // Each call wraps whatever the section holds for that page type in a new view, so views
        // are never cached.
        return new HeaderView(getNode().getHeader(pageType));
    }

    public FooterView getFooter(PageType pageType) {
        return new FooterView(getNode().getFooter(pageType));
    }

}
