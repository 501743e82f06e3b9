package io.obrifen.doc.api.impl.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.DocumentRange;
import io.obrifen.doc.api.DocumentSelectableModel;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.impl.node.DefaultDocumentRange;
import io.obrifen.doc.api.impl.node.TextNode;

import java.util.Map;

/**
 * A {@link io.obrifen.doc.api.DocumentOperation} that sets the current selection of the document model.
 */
public class SetSelectionOperation extends AbstractDocumentOperation {
    static final String TYPE = "SET_SELECTION";

    /**
     * Both points are null for the "null" selection, and apply() then clears the selection.
     */
    private final Point _anchor;
    private final Point _focus;

    /**
     * Constructs a "null" {@link SetSelectionOperation}.
     */
    public SetSelectionOperation() {
        // A selection does not refer to a node, so the empty path fills the required path.
        super(TYPE, Path.of());
        _anchor = null;
        _focus = null;
    }

    /**
     * Constructs a {@link SetSelectionOperation} with the specified anchor point and focus point.
     *
     * @param anchorPath   The path of the anchor point.
     * @param anchorOffset The offset of the anchor point.
     * @param focusPath    The path of the focus point.
     * @param focusOffset  The offset of the focus point.
     */
    public SetSelectionOperation(Path anchorPath, int anchorOffset, Path focusPath, int focusOffset) {
        super(TYPE, Path.of());
        _anchor = Point.of(anchorPath, anchorOffset);
        _focus = Point.of(focusPath, focusOffset);
    }

    /**
     * Constructs the {@link SetSelectionOperation} of a model's current selection, by paths; a "null"
     * one when the model has no selection.
     */
    public static SetSelectionOperation of(DocumentModel model) {
        DocumentRange selection = model instanceof DocumentSelectableModel ? ((DocumentSelectableModel) model).getSelection() : null;
        return selection == null ? new SetSelectionOperation() : new SetSelectionOperation(
                model.getPath(selection.getStartNode()), selection.getStartOffset(),
                model.getPath(selection.getEndNode()), selection.getEndOffset());
    }

    @JsonCreator
    private SetSelectionOperation(@JsonProperty("anchor") Point anchor, @JsonProperty("focus") Point focus) {
        super(TYPE, Path.of());
        _anchor = anchor;
        _focus = focus;
    }

    @JsonIgnore
    public Point getAnchor() {
        return _anchor;
    }

    @JsonIgnore
    public Point getFocus() {
        return _focus;
    }

    @JsonProperty("properties")
    private Map<Object, Object> getProperties() {
        // Always written as null, because the old selection is not tracked.
        return null;
    }

    @JsonProperty("newProperties")
    private Map<Object, Object> getNewProperties() {
        // Written as anchor and focus under "newProperties", the same place the factory reads them
        // from.
        return _anchor != null && _focus != null ? Map.of("anchor", _anchor, "focus", _focus) : null;
    }

    @Override
    public void apply(DocumentModel model) {
        // Models that cannot hold a selection ignore this operation.
        if (model instanceof DocumentSelectableModel) {
            DocumentSelectableModel selectableModel = (DocumentSelectableModel) model;
            if (_anchor == null || _focus == null) {
                selectableModel.setSelection(null);
            } else {
                DocumentNode<?, ?, ?> startNode = model.getNode(_anchor.getPath());
                DocumentNode<?, ?, ?> endNode = model.getNode(_focus.getPath());
                // The selection is set only when both points lie in text nodes; otherwise the
                // current selection stays as it is.
                if (startNode instanceof TextNode && endNode instanceof TextNode) {
                    selectableModel.setSelection(new DefaultDocumentRange((TextNode) startNode, _anchor.getOffset(), (TextNode) endNode, _focus.getOffset()));
                }
            }
        }
    }

    @Override
    public AbstractDocumentOperation reverse() {
        // Selection changes have no inverse, so callers must allow for null here.
        return null;
    }
}
