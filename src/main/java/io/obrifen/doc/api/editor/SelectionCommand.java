package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.DocumentRange;
import io.obrifen.doc.api.DocumentSelectableModel;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.impl.node.AbstractDocumentNode;
import io.obrifen.doc.api.impl.node.DefaultDocumentRange;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.TableCellNode;
import io.obrifen.doc.api.impl.node.TableNode;
import io.obrifen.doc.api.impl.node.TableRowNode;
import io.obrifen.doc.api.impl.node.TextNode;
import io.obrifen.doc.api.impl.node.style.ParagraphStyle;
import io.obrifen.doc.api.impl.node.style.TableCellStyle;
import io.obrifen.doc.api.impl.node.style.TableRowStyle;
import io.obrifen.doc.api.impl.node.style.TableStyle;
import io.obrifen.doc.api.impl.node.style.TextStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.zkoss.zk.ui.UiException;

/**
 * Represents a selection command that can be executed on a document model. This command does not
 * insert anything to the document.
 * 
 */
public class SelectionCommand extends Command<AbstractDocumentNode<?, ?, ?>> {

    /**
     * Selection actions are kept in a separate list from the base command's node actions because
     * they need the selectable model, not found nodes, and run in the order they were added.
     */
    private final List<Consumer<DocumentSelectableModel>> _actions = new ArrayList<>();

    protected SelectionCommand() {
        // The finder always returns null, so this command finds no nodes and acts only through its
        // selection actions.
        super((model, point) -> null);
    }

    protected SelectionCommand(SelectionCommand command) {
        super(command);
        // The action list is copied so that adding to the new command leaves this one unchanged.
        _actions.addAll(command._actions);
    }

    private SelectionCommand withAction(Consumer<DocumentSelectableModel> action) {
        var res = new SelectionCommand(this);
        res._actions.add(action);
        return res;
    }

    /**
     * Collapses the selection to the start node and offset.
     * @return a selection command that collapses the selection to the start node and offset
     */
    public SelectionCommand collapseToStart() {
        return withAction(model -> {
            var selection = model.getSelection();

            // Collapsing needs a text node because the offset is a character offset inside it; any
            // other start node fails the whole command.
            if (selection.getStartNode() instanceof TextNode startNode) {
                var startOffset = selection.getStartOffset();
                model.setSelection(new DefaultDocumentRange(startNode, startOffset, startNode, startOffset));
            } else {
                throw new UiException("The start node must be a text node to collapse to start");
            }
        });
    }

    /**
     * Collapses the selection to the end node and offset.
     * @return a selection command that collapses the selection to the end node and offset
     */
    public SelectionCommand collapseToEnd() {
        return withAction(model -> {
            var selection = model.getSelection();

            // Same rule as collapsing to start, applied to the end point.
            if (selection.getEndNode() instanceof TextNode endNode) {
                var endOffset = selection.getEndOffset();
                model.setSelection(new DefaultDocumentRange(endNode, endOffset, endNode, endOffset));
            } else {
                throw new UiException("The end node must be a text node to collapse to end");
            }
        });
    }

    /**
     * Sets the style of the paragraphs that are fully or partially selected.
     * 
     * @param mapper the mapper to apply to each paragraph
     * @return a selection command that sets the style of the paragraphs
     */
    public SelectionCommand paragraphStyle(UnaryOperator<ParagraphStyle> mapper) {
        return withAction(model -> {
            var selection = model.getSelection();

            // Only a DefaultDocumentRange can list its nodes; any other selection type leaves the
            // command doing nothing here.
            if (selection instanceof DefaultDocumentRange r) {
                r.getNodes()
                        .filter(ParagraphNode.class::isInstance)
                        .map(ParagraphNode.class::cast)
                        .forEach(p -> p.setStyle(mapper.apply(p.getStyle())));
            }
        });
    }

    /**
     * Sets the style of the text in {@link TextNode}s that are fully or partially selected. The
     * mapper function is applied to the selected text.
     * 
     * @param mapper the mapper to apply to each selected text
     * @return a selection command that sets the style of the text
     */
    public SelectionCommand textStyle(UnaryOperator<TextStyle> mapper) {
        return withAction(model -> {
            var selection = model.getSelection();

            if (selection instanceof DefaultDocumentRange r) {
                var startNode = r.getStartNode();
                var endNode = r.getEndNode();
                var startOffset = r.getStartOffset();
                var endOffset = r.getEndOffset();

                // Only the first and last text nodes are styled partially: for example, selecting
                // from offset 2 of "hello" to offset 3 of "world" styles "llo" and "wor", and
                // whole nodes in between. The mapper sees the node's base style, not that of each
                // run. The nodes are collected first, since styling splits them and moves their paths.
                r.getNodes()
                        .filter(TextNode.class::isInstance)
                        .map(TextNode.class::cast)
                        .collect(Collectors.toList())
                        .forEach(
                                n -> n.setStyle(
                                        n == startNode ? startOffset : 0,
                                        n == endNode ? endOffset : n.getText().length(),
                                        mapper.apply(n.getStyle())
                                )
                        );
            }
        });
    }

    public SelectionCommand tableStyle(UnaryOperator<TableStyle> mapper) {
        return withAction(model -> {
            var selection = model.getSelection();

            if (selection instanceof DefaultDocumentRange r) {
                r.getNodes()
                        .filter(TableNode.class::isInstance)
                        .map(TableNode.class::cast)
                        .forEach(t -> t.setStyle(mapper.apply(t.getStyle())));
            }
        });
    }

    public SelectionCommand tableRowStyle(UnaryOperator<TableRowStyle> mapper) {
        return withAction(model -> {
            var selection = model.getSelection();

            if (selection instanceof DefaultDocumentRange r) {
                r.getNodes()
                        .filter(TableRowNode.class::isInstance)
                        .map(TableRowNode.class::cast)
                        .forEach(row -> row.setStyle(mapper.apply(row.getStyle())));
            }
        });
    }

    public SelectionCommand tableCellStyle(UnaryOperator<TableCellStyle> mapper) {
        return withAction(model -> {
            var selection = model.getSelection();

            if (selection instanceof DefaultDocumentRange r) {
                r.getNodes()
                        .filter(TableCellNode.class::isInstance)
                        .map(TableCellNode.class::cast)
                        .forEach(cell -> cell.setStyle(mapper.apply(cell.getStyle())));
            }
        });
    }

    /**
     * Selection actions need a selectable model; they run in order and nothing is inserted, so the
     * result is always empty.
     */
    @Override
    protected List<AbstractDocumentNode<?, ?, ?>> execute(DocumentModel model, Point point) {
        if (model instanceof DocumentSelectableModel m) {
            _actions.forEach(action -> action.accept(m));
        } else {
            throw new UiException("The model must implement DocumentSelectableModel");
        }
        return List.of();
    }
}
