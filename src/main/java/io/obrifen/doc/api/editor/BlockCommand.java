/*
 * Narrows Command to block node types and adds a clone step; each constructor passes its finder,
 * selection flag or source command straight to Command, so finding nodes and running actions work
 * exactly as there.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.impl.node.BlockNode;

import java.util.List;
import java.util.function.BiFunction;

/**
 * A command to edit {@link BlockNode nodes} in a document.
 *
 * @param <T> block node type.
 */
public class BlockCommand<T extends BlockNode<?, ?>> extends Command<T> {
    protected BlockCommand(BiFunction<DocumentModel, Point, List<T>> finder) {
        super(finder);
    }

    protected BlockCommand(boolean atSelection, BiFunction<DocumentModel, Point, List<T>> finder) {
        super(atSelection, finder);
    }

    protected BlockCommand(Command<T> command) {
        super(command);
    }

    protected BlockCommand(boolean shouldClone, Command<T> command) {
        super(shouldClone, command);
    }

    @Override
    public BlockCommand<T> clone() {
        // Copies the finder, selection flag and actions, with shouldClone set so that execute
        // returns cloned nodes.
        return new BlockCommand<>(true, this);
    }
}
