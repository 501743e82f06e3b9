/*
 * Typed view over a container node, into which insertChildBlock adds children.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.impl.node.ContainerNode;

public class ContainerView<N extends ContainerNode<?, ?>> extends View<N> {

  protected ContainerView(N node) {
    super(node);
  }
}
