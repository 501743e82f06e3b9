/*
 * Walks a node and all its descendants in pre-order, each node before its children, with children
 * left to right. An explicit stack is used instead of recursion. The walk is also offered as a
 * sequential stream. Children are read only when their parent is returned, so the walk follows the
 * tree as it is at that moment.
 */
package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.DocumentNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class DocumentNodeLazyIterator implements Iterator<DocumentNode<?, ?, ?>> {
    private final Deque<DocumentNode<?, ?, ?>> _stack = new ArrayDeque<>(2);

    public DocumentNodeLazyIterator(DocumentNode<?, ?, ?> root) {
        _stack.push(root);
    }

    @Override
    public boolean hasNext() {
        return !_stack.isEmpty();
    }

    @Override
    public DocumentNode<?, ?, ?> next() {
        if (hasNext()) {
            // Popping the top and then pushing its children keeps the stack holding only nodes
            // that have not yet been returned.
            DocumentNode<?, ?, ?> node = _stack.pop();
            // push children in reverse so they are visited in document order
            for (int i = node.getChildCount() - 1; i >= 0; i--) {
                _stack.push(node.getChild(i));
            }
            return node;
        } else {
            throw new NoSuchElementException();
        }
    }

    public Stream<DocumentNode<?, ?, ?>> stream() {
        Iterable<DocumentNode<?, ?, ?>> iterable = () -> this;
        return StreamSupport.stream(iterable.spliterator(), false);
    }
}
