/*
 * View over a footer node with no behaviour beyond ContainerView.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.impl.node.FooterNode;

public class FooterView extends ContainerView<FooterNode> {

    protected FooterView(FooterNode node) {
        super(node);
    }

}
