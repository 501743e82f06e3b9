/*
 * Typed view over a ComponentNode, which findComponent reads through getNode.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.impl.node.ComponentNode;

public class ComponentView extends View<ComponentNode> {

  protected ComponentView(ComponentNode node) {
    super(node);
  }

}
