/*
 * Builds a command that acts on ComponentNode targets and chains style changes onto them. The
 * finder yields the targets, either from a node finder or, when atSelection is true, from the
 * selection point, as Commands.component does when inserting a new component. Each style call
 * leaves the receiver as it is and returns a copy of it with one more action added.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.impl.node.ComponentNode;
import io.obrifen.doc.api.impl.node.style.ComponentStyle;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * A command that can apply a styling action on the component pointed by the node finder OR
 * the selection.
 *
 * @see Commands
 * @see ComponentView
 */
public class ComponentCommand extends Command<ComponentNode> {

  protected ComponentCommand(BiFunction<DocumentModel, Point, List<ComponentNode>> finder) {
    super(finder);
  }

  protected ComponentCommand(boolean atSelection,
      BiFunction<DocumentModel, Point, List<ComponentNode>> finder) {
    super(atSelection, finder);
  }

  private ComponentCommand(ComponentCommand command) {
    super(command);
  }

  private ComponentCommand withAction(Consumer<ComponentNode> consumer) {
    ComponentCommand command = new ComponentCommand(this);
    command.addAction(consumer);
    return command;
  }

  /**
   * The mapper gets the component's current style, and whatever it returns replaces that style.
   */
  public ComponentCommand style(UnaryOperator<ComponentStyle> mapper) {
    return withAction(component ->
        component.setStyle(mapper.apply(component.getStyle()))
    );
  }
}
