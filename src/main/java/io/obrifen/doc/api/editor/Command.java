/*
 * Holds a finder that picks nodes from a model at a point, plus a list of actions to run on those
 * nodes. Actions queued with addAction run only when execute is called: the finder runs once,
 * every action is applied to every found node, and the nodes are returned, cloned if requested.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.impl.node.AbstractDocumentNode;
import io.obrifen.doc.api.impl.node.DefaultDocumentNodeFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * A command to edit {@link io.obrifen.doc.api.DocumentNode nodes} in a document.
 * <p>
 * It should include all necessary information to edit a document.
 *
 * @param <N> relative document node type.
 */
public class Command<N extends AbstractDocumentNode<?, ?, ?>> {
    private final boolean _atSelection;
    private final boolean _shouldClone;
    private final BiFunction<DocumentModel, Point, List<N>> _finder;
    /**
     * Kept in insertion order, and execute applies them in that order to each node.
     */
    private final List<Consumer<N>> _actions = new ArrayList<>();

    protected Command(BiFunction<DocumentModel, Point, List<N>> finder) {
        this(false, finder);
    }

    protected Command(boolean atSelection, BiFunction<DocumentModel, Point, List<N>> finder) {
        _atSelection = atSelection;
        _shouldClone = false;
        _finder = finder;
    }

    protected boolean isAtSelection() {
        return _atSelection;
    }

    protected Command(Command<N> command) {
        this(false, command);
    }

    /**
     * Copies the action list, so actions added to the new command later do not reach the source
     * command; the finder and selection flag are shared.
     */
    protected Command(boolean shouldClone, Command<N> command) {
        _shouldClone = shouldClone;
        _atSelection = command._atSelection;
        _finder = command._finder;
        _actions.addAll(command._actions);
    }

    protected List<N> execute(DocumentModel model, Point point) {
        List<N> nodes = _finder.apply(model, point);
        nodes.forEach(node -> _actions.forEach(action -> action.accept(node)));
        if (_shouldClone) {
            // Cloning happens after the actions run, so the copies carry the edits made to the
            // nodes the finder returned.
            nodes = nodes.stream().map(DefaultDocumentNodeFactory::clone).collect(Collectors.toList());
        }
        return nodes;
    }

    protected void addAction(Consumer<N> action) {
        _actions.add(action);
    }
}
