/*
 * View over a header node with no behaviour beyond ContainerView.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.impl.node.HeaderNode;

public class HeaderView extends ContainerView<HeaderNode> {

    protected HeaderView(HeaderNode node) {
        super(node);
    }

}
