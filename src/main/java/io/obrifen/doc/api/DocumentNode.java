package io.obrifen.doc.api;

import io.obrifen.doc.api.impl.node.DocumentNodeVisitor;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a node in a document structure.
 *
 * @param <P> parent type.
 * @param <C> child type.
 * @param <S> style type.
 */
public interface DocumentNode<P extends DocumentNode<?, ?, ?>, C extends DocumentNode<?, ?, ?>,
        S extends DocumentNodeStyle> extends Serializable {
    /**
     * Returns the parent of this document node.
     *
     * @return parent, or {@code null} if this node is the root of a {@link DocumentModel document}.
     */
    P getParent();

    /**
     * Returns the children of this document node.
     *
     * @return all the children of this document node as a list.
     */
    List<C> getChildren();

    /**
     * Returns the child of this document node corresponding to the specified index.
     *
     * @param index the {@code 0}-based index of this child.
     * @return the child at {@code index} position, or {@code null} if absent.
     */
    C getChild(int index);

    /**
     * Returns the number of children in this document node.
     *
     * @return number of children.
     */
    int getChildCount();

    /**
     * Returns the index of the specified child in this node's children or {@code -1}, if it is not one of
     * this node's children.
     *
     * @param child the child to search for.
     * @return the index of {@code child} in this node's children or {@code -1}.
     */
    int getChildIndex(C child);

    /**
     * Adds a child to the end of the children list of this document node.
     *
     * @param child the child to add.
     */
    default void addChild(C child) {
        // Appending is an insert at the current child count, so implementations of addChild(int,
        // C) must accept an index equal to getChildCount().
        addChild(getChildCount(), child);
    }

    /**
     * Inserts a child at the specified position in the children list of this document node.
     *
     * @param index the index of the child.
     * @param child the child to insert.
     */
    void addChild(int index, C child);

    /**
     * Removes the specified child from this document node's children list.
     *
     * @param child the child to remove.
     */
    void removeChild(C child);

    /**
     * Removes the child at the specified position from this document node's children list.
     *
     * @param index the index of the element to be removed.
     */
    default void removeChild(int index) {
        // getChild returns null for an absent index, so an out-of-range index reaches
        // removeChild(C) with null rather than failing here.
        removeChild(getChild(index));
    }

    /**
     * Returns the style of this document node.
     *
     * @return the style of this document node.
     */
    S getStyle();

    /**
     * Sets the style of this document node.
     *
     * @param style the style to set.
     */
    void setStyle(S style);

    /**
     * Accepts the visitor for this document node.
     *
     * @param visitor the visitor providing functionalities with this node.
     * @param <R> result type.
     * @return the result of the visitor.
     */
    <R> R accept(DocumentNodeVisitor<R> visitor);
}
