/*
 * Holds the parent link, style, attributes, server-only attributes and child list shared by
 * document nodes, and turns edits on them into operations reported to a model. getModel asks the
 * parent chain, so a node with no parent just changes its fields, while an attached node reports
 * the change as a SetNodeOperation, AddChildOperation, RemoveChildOperation, SplitChildOperation
 * or MergeChildOperation. split and merge move child lists between two nodes and fire nothing
 * themselves. splitChildToPreviousChild and mergeChildToPreviousChild call them, then fire the
 * operation and any selection update in one batch.
 */
package io.obrifen.doc.api.impl.node;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.DocumentNodeStyle;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.impl.model.DefaultDocumentModel;
import io.obrifen.doc.api.impl.operation.AddChildOperation;
import io.obrifen.doc.api.impl.operation.MergeChildOperation;
import io.obrifen.doc.api.impl.operation.RemoveChildOperation;
import io.obrifen.doc.api.impl.operation.SetNodeOperation;
import io.obrifen.doc.api.impl.operation.SetSelectionOperation;
import io.obrifen.doc.api.impl.operation.SplitChildOperation;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * <p>Common base class of all different type of {@link DocumentNode}s.
 *
 * @param <P> type of its parent
 * @param <C> type of its child
 * @param <S> type of its style
 */
abstract public class AbstractDocumentNode<P extends AbstractDocumentNode<?, ?, ?>,
        C extends AbstractDocumentNode<?, ?, ?>, S extends DocumentNodeStyle> implements DocumentNode<P, C, S> {
    /**
     * Set by a parent's addChild, split or merge. While null, getModel returns null and edits fire
     * no operations.
     */
    private P _parent;
    private S _style;
    private final Map<Object, Object> _attributes = new HashMap<>(2);
    /**
     * Not final, because setServerOnlyAttributes puts the caller's map in its place. The getter is
     * JsonIgnore, so these entries stay out of the JSON form and changes to them fire no
     * operations.
     */
    private Map<Object, Object> _serverOnlyAttributes = new HashMap<>(2);
    /**
     * Not final, because split gives this node a new list holding the remaining children.
     */
    private List<C> _children = new ArrayList<>();


    protected AbstractDocumentNode() {
    }

    protected AbstractDocumentNode(S style) {
        setStyle(style);
    }

    protected AbstractDocumentNode(Collection<C> children) {
        // Going through addChild sets each child's parent to this node. No parent exists yet here,
        // so no model is reachable and no operation fires.
        children.forEach(this::addChild);
    }

    protected AbstractDocumentNode(S style, Collection<C> children) {
        children.forEach(this::addChild);
        setStyle(style);
    }

    @JsonIgnore
    public DefaultDocumentModel getModel() {
        // Delegates to the parent, so the answer comes from the top of the chain; a node without a
        // parent gets null.
        return _parent == null ? null : _parent.getModel();
    }

    @Override
    @JsonIgnore
    public P getParent() {
        return _parent;
    }

    public void setParent(AbstractDocumentNode<?, ?, ?> parent) {
        // Unchecked cast: because of erasure, the parent's type is not checked at runtime here.
        _parent = (P) parent;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "type")
    abstract String getType();

    @Override
    @JsonUnwrapped
    public S getStyle() {
        return _style;
    }

    @Override
    public void setStyle(S style) {
        // Without a model the new style is just stored; with one, only the keys that differ are
        // reported.
        DefaultDocumentModel model = getModel();
        if (model == null) {
            _style = style;
            return;
        }

        // Both styles are turned into JSON maps so they can be compared key by key; a null style
        // counts as an empty map.
        Map<Object, Object> oriMap = _style == null ? Map.of() : ObjectMapperUtil.toJSON(_style);
        Map<Object, Object> newMap = style == null ? Map.of() : ObjectMapperUtil.toJSON(style);

        // remove common attribute
        Set<Object> intersection = new HashSet<>(oriMap.keySet());
        // Only keys with equal values on both sides are kept. For example, old {bold:true,size:12}
        // and new {bold:true,size:14} leave {bold}, so the operation carries {size:12} ->
        // {size:14}.
        intersection.removeIf(key -> !Objects.equals(oriMap.get(key), newMap.get(key)));
        intersection.forEach(oriMap.keySet()::remove);
        intersection.forEach(newMap.keySet()::remove);
        // When nothing differs, the field keeps its old instance and no operation fires.
        if (oriMap.isEmpty() && newMap.isEmpty()) {
            return;
        }
        _style = style;
        model.fireOperation(new SetNodeOperation(
                model.getPath(this), this, oriMap, newMap));
    }

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<Object, Object> getAttributes() {
        // A read-only view; changes must go through setAttributes so that they are reported.
        return Collections.unmodifiableMap(_attributes);
    }

    public void setAttributes(Map<Object, Object> attributes) {
        // An equal map is a no-op, so a call with unchanged attributes fires nothing.
        if (_attributes.equals(attributes)) {
            return;
        }
        // The snapshot is taken before clearing so the operation can carry the old attributes.
        Map<Object, Object> oriAttributes = new HashMap<>(_attributes);
        _attributes.clear();
        // The node keeps its own copy of the entries, while the operation below refers to the
        // caller's map.
        _attributes.putAll(attributes);

        DefaultDocumentModel model = getModel();
        if (model != null) {
            model.fireOperation(new SetNodeOperation(
                    model.getPath(this), this, Map.of("attributes", oriAttributes), Map.of("attributes", attributes)));
        }
    }

    public void addAttribute(Object key, Object value) {
        // Works on a copy so that setAttributes can compare the old and new maps and fire a single
        // operation.
        Map<Object, Object> newAttributes = new HashMap<>(_attributes);
        newAttributes.put(key, value);
        setAttributes(newAttributes);
    }

    public void removeAttribute(Object key) {
        Map<Object, Object> newAttributes = new HashMap<>(_attributes);
        newAttributes.remove(key);
        setAttributes(newAttributes);
    }

    public void setServerOnlyAttributes(Map<Object, Object> serverOnlyAttributes) {
        _serverOnlyAttributes = serverOnlyAttributes;
    }

    public void addServerOnlyAttribute(Object key, Object value) {
        // Changes the current map in place and fires no operation.
        _serverOnlyAttributes.put(key, value);
    }

    public void removeServerOnlyAttribute(Object key) {
        _serverOnlyAttributes.remove(key);
    }

    /**
     * an attribute that is only seen at server
     */
    @JsonIgnore
    public Map<Object, Object> getServerOnlyAttributes() {
        return Collections.unmodifiableMap(_serverOnlyAttributes);
    }

    public Object getServerOnlyAttribute(Object key) {
        return _serverOnlyAttributes.get(key);
    }

    @Override
    public List<C> getChildren() {
        return Collections.unmodifiableList(_children);
    }

    @Override
    public C getChild(int index) {
        // An index out of range, such as -1 or getChildCount(), gives null rather than an
        // exception.
        return index >= 0 && index < getChildCount() ? getChildren().get(index) : null;
    }

    @JsonIgnore
    @Override
    public int getChildCount() {
        return getChildren().size();
    }

    @Override
    public int getChildIndex(C child) {
        // Found by equals; gives -1 when the node is not a child here.
        return getChildren().indexOf(child);
    }

    /**
     * if <code>index</code> is equal to number of children, the node is inserted last.
     *
     * @param index index at which the <code>node</code> is inserted
     * @param child child node inserted
     */
    @Override
    public void addChild(int index, C child) {
        DefaultDocumentModel model = getModel();
        // The detach, the insert and the event run as one batch when a model exists.
        Runnable r = () -> {
            AbstractDocumentNode<?, ?, ?> oriParent = child.getParent();
            int newIndex = index;
            if (oriParent != null) {
                int oriIndex = oriParent._children.indexOf(child);
                // The caller's index counts the child at its old slot. For [a,b,c,d] and
                // addChild(3, b), removing b gives [a,c,d], so b is inserted at 2 and the result
                // is [a,c,b,d].
                if (oriParent == this && oriIndex < index) {
                    newIndex--;
                }
                // Detaching first keeps the child from sitting in two child lists at once.
                oriParent.removeChild(oriIndex);
            }
            child.setParent(this);
            // The child is inserted before the event so that getPath can already find it.
            _children.add(newIndex, child);
            if (model != null) {
                // path here should already includes the child
                model.fireOperation(new AddChildOperation(model.getPath(child), child));
            }
        };

        if (model == null) {
            r.run();
        } else {
            model.runBatch(r);
        }
    }

    @Override
    public void removeChild(C child) {
        // The path is taken before detaching, because once the child is out of the list it has no
        // path to compute.
        Path path = getModel() == null ? null : getModel().getPath(child);
        child.setParent(null);
        _children.remove(child);

        DefaultDocumentModel model = getModel();
        if (model != null) {
            model.fireOperation(new RemoveChildOperation(path, child));
        }
    }

//======= for editing =======//

    /**
     * split the child at <code>index</code> at <code>position</code>; the first part becomes a new child
     * right before it.
     *
     * @param index    the index of the child to split
     * @param position the position in the child where it is split
     */
    public void splitChildToPreviousChild(int index, int position) {
        // index must name an existing child, and position must lie between 0 and that child's
        // child count, as subList requires.
        C child = getChild(index);
        C prevChild = (C) child.split(position);
        // The first part takes the old index, which shifts the original child to index + 1.
        _children.add(index, prevChild);
        prevChild.setParent(this);

        DefaultDocumentModel model = getModel();
        if (model == null) {
            return;
        }
        model.runBatch(() -> {
            // The remaining child's own properties, without its children, go with the operation.
            Map<Object, Object> properties = ObjectMapperUtil.toJSON(child);
            properties.remove("children");
            model.fireOperation(new SplitChildOperation(
                    model.getPath(prevChild), position, properties));

            DefaultDocumentRange selection = model.getSelection();
            if (selection == null) {
                return;
            }
            TextNode startNode = selection.getStartNode();
            TextNode endNode = selection.getEndNode();
            if (child == startNode || child == endNode) {
                if (child == startNode) {
                    int startOffset = selection.getStartOffset();
                    // For a split at position 3, a start offset of 2 stays in prevChild at 2, and
                    // an offset of 5 moves to the second part at 5 - 3 = 2.
                    if (startOffset < position) {
                        selection.setStart((TextNode) prevChild, startOffset);
                    } else {
                        selection.setStart((TextNode) child, startOffset - position);
                    }
                }
                if (child == endNode) {
                    int endOffset = selection.getEndOffset();
                    // Uses <= where the start uses <, so an end point exactly at the split stays
                    // at the end of prevChild, while a start point there moves to offset 0 of the
                    // second part.
                    if (endOffset <= position) {
                        selection.setEnd((TextNode) prevChild, endOffset);
                    } else {
                        selection.setEnd((TextNode) child, endOffset - position);
                    }
                }
                // A selection operation fires only when one of the selection's end points was in
                // the split child.
                model.fireOperation(new SetSelectionOperation(model.getPath(
                        selection.getStartNode()), selection.getStartOffset(),
                        model.getPath(selection.getEndNode()), selection.getEndOffset()));
            }
        });
    }

    /**
     * merge a child into previous one at <code>index</code>
     *
     * @param index the index of child to be merged into previous child
     */
    public void mergeChildToPreviousChild(int index) {
        // index must be at least 1, so that a previous sibling exists.
        C prevChild = getChild(index - 1);
        C child = getChild(index);
        // The style is read before the child's children are moved, so the operation can record it.
        DocumentNodeStyle style = child.getStyle();
        _children.remove(child);

        // position is prevChild's old child count, which is where the moved children now start.
        int position = prevChild.merge(child);

        DefaultDocumentModel model = getModel();
        if (model == null) {
            return;
        }
        model.runBatch(() -> {
            // The child is no longer in the list, so its former path is worked out as the slot
            // just after prevChild.
            Path mergePath = model.getPath(prevChild).getNextSibling();
            model.fireOperation(new MergeChildOperation(
                    mergePath, position, style == null ? Collections.emptyMap() : ObjectMapperUtil.toJSON(style)));

            DefaultDocumentRange selection = model.getSelection();
            if (selection == null) {
                return;
            }
            TextNode startNode = selection.getStartNode();
            TextNode endNode = selection.getEndNode();
            if (child == startNode || child == endNode) {
                if (child == startNode) {
                    // Offsets move past prevChild's old content. If prevChild had 4, offset 2 in
                    // the merged child becomes 6.
                    selection.setStart((TextNode) prevChild, position + selection.getStartOffset());
                }
                if (child == endNode) {
                    selection.setEnd((TextNode) prevChild, position + selection.getEndOffset());
                }
                model.fireOperation(new SetSelectionOperation(model.getPath(
                        selection.getStartNode()), selection.getStartOffset(),
                        model.getPath(selection.getEndNode()), selection.getEndOffset()));
            }
        });
    }

    /**
     * split a new node with moving children from 0 to <code>position</code> - 1 to it.
     *
     * @param position the index of the node and its all prior children move to split node
     * @return a new split node with children from position 0 to <code>position</code> - 1
     */
    AbstractDocumentNode<P, C, S> split(int position) {
        // A JSON round trip copies the type, style and attributes. Dropping "children" makes the
        // copy start empty.
        Map<Object, Object> map = ObjectMapperUtil.toJSON(this);
        map.remove("children");
        AbstractDocumentNode<P, C, S> prev = (AbstractDocumentNode<P, C, S>) DefaultDocumentNodeFactory.create(map);
        // reuse the original children instead of adding them one by one
        prev._children = new ArrayList<>(_children.subList(0, position));
        prev._children.forEach(child -> child.setParent(prev));

        // With 5 children and position 2, prev gets children 0 and 1, and this node keeps the old
        // children 2 to 4 at indexes 0 to 2.
        _children = new ArrayList<>(_children.subList(position, _children.size()));

        return prev;
    }

    /**
     * merge all children from <code>node</code> as its children and clear all its children.
     *
     * @param node a node merged
     * @return the number of children this node had before, where the moved children start
     */
    int merge(AbstractDocumentNode<?, ?, ?> node) {
        // With 3 children before the merge, the moved children start at index 3 and 3 is returned.
        int position = getChildCount();
        _children.addAll((List<C>) node._children);
        node._children.forEach(child -> child.setParent(this));
        // The source is left with no children; the caller is responsible for firing any operation.
        node._children.clear();
        return position;
    }

    public <R> List<R> visitChildren(DocumentNodeVisitor<R> visitor) {
        List<R> rs = new ArrayList<>();
        // The child count is read on each pass, and each visitor result is added in child order.
        for (int i = 0; i < this.getChildCount(); i++) {
            C child = this.getChild(i);
            if (child != null) {
                rs.add(child.accept(visitor));
            }
        }
        return rs;
    }
}
