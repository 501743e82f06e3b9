/*
 * Wraps a document model, taken either directly or from a Docpad's current model, and runs reads
 * under the model's read lock and changes under its write lock. Query methods collect their
 * section, paragraph, component and table views into a list while the lock is held and return a
 * stream over that list. execute runs commands in one model batch and passes an insertion point
 * from each at-selection command to the next, deleting any selected text first. If a command
 * throws, execute restores a JSON snapshot and the old selection. Revision methods act only on an
 * undoable model; otherwise they return empty defaults or do nothing.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.DocumentOperationBatch;
import io.obrifen.doc.api.DocumentRange;
import io.obrifen.doc.api.DocumentSelectableModel;
import io.obrifen.doc.api.DocumentUndoableModel;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.impl.node.AbstractDocumentNode;
import io.obrifen.doc.api.impl.node.ComponentNode;
import io.obrifen.doc.api.impl.node.ContainerNode;
import io.obrifen.doc.api.impl.node.DefaultDocumentRange;
import io.obrifen.doc.api.impl.node.DocumentNodeLazyIterator;
import io.obrifen.doc.api.impl.node.InlineNode;
import io.obrifen.doc.api.impl.node.PageBreakNode;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.RootNode;
import io.obrifen.doc.api.impl.node.SectionNode;
import io.obrifen.doc.api.impl.node.TextNode;
import io.obrifen.doc.api.impl.operation.SetSelectionOperation;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;
import io.obrifen.doc.ui.Docpad;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.UiException;

public class Editor {
    /**
     * Exactly one of _docpad and _model is non-null, depending on which factory was used. With a
     * Docpad, the model is looked up again on each call, so the editor follows whichever model the
     * Docpad holds at that moment.
     */
    private final Docpad _docpad;
    private final DocumentModel _model;

    private Editor(Docpad docpad) {
        _docpad = docpad;
        _model = null;
    }

    private Editor(DocumentModel model) {
        _docpad = null;
        _model = model;
    }

    public static Editor getInstance(Docpad docpad) {
        return new Editor(docpad);
    }

    public static Editor getInstance(DocumentModel model) {
        return new Editor(model);
    }

    private DocumentModel getModel() {
        return _docpad == null ? _model : _docpad.getModel();
    }

    /**
     * The lock comes from the model that is current at call time, and the finally block releases
     * it even when the supplier throws.
     */
    private <R> R getInReadLock(Supplier<R> supplier) {
        ReadWriteLock lock = getModel().getLock();
        lock.readLock().lock();
        try {
            return supplier.get();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * The stream is collected under the lock, as a lazy stream would read the nodes after the lock
     * is released.
     */
    private <T> Stream<T> streamInReadLock(Supplier<Stream<T>> supplier) {
        return getInReadLock(() -> supplier.get().collect(Collectors.toList())).stream();
    }

    /**
     * Write-lock counterpart of getInReadLock: the write lock shuts out readers and other writers
     * while the supplier runs.
     */
    private <R> R runInWriteLock(Supplier<R> supplier) {
        ReadWriteLock lock = getModel().getLock();
        lock.writeLock().lock();
        try {
            return supplier.get();
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void runInWriteLock(Runnable runnable) {
        runInWriteLock(() -> {
            runnable.run();
            return null;
        });
    }

    public JSONObject toJSON() {
        return getInReadLock(() -> getModel().toJSON());
    }

    public void loadJSON(JSONObject json) {
        runInWriteLock(() -> {
            getModel().loadJSON(json);
        });
    }

    /**
     * Parsing happens in the argument expression, before loadJSON(JSONObject) takes the write
     * lock, so a malformed input fails without locking.
     */
    public void loadJSON(String json) {
        loadJSON(ObjectMapperUtil.readJSON(json));
    }

    public void loadJSON(InputStream is) {
        loadJSON(ObjectMapperUtil.readJSON(is));
    }

    public void loadJSON(File file) {
        loadJSON(ObjectMapperUtil.readJSON(file));
    }

    /**
     * The JSON snapshot for the rollback is taken under the write lock, so no other change can
     * slip in before the commands run.
     */
    public void execute(Command<?>... commands) {
        runInWriteLock(() -> {
            // Full snapshot of the model, reloaded in the catch block if any command or the
            // selection handling throws.
            JSONObject json = getModel().toJSON();
            // This is an AtomicInteger because the loop advances it inside the batch lambda and
            // the catch block reads it for the message, which a plain local variable could not
            // allow.
            final AtomicInteger commandIdx = new AtomicInteger();
            // The selection by paths, to be set again in the restored snapshot
            SetSelectionOperation oldSelection = SetSelectionOperation.of(getModel());
            try {
                DocumentModel model = getModel();
                model.runBatch(() -> {
                    // Insertion point shared by at-selection commands; null means the next such
                    // command must compute it again.
                    Point point = null;
                    boolean hasSelection = false;
                    DocumentNode<?, ?, ?> lastInsertion = null;
                    for (commandIdx.set(0); commandIdx.get() < commands.length; commandIdx.set(commandIdx.get()+1)) {
                        Command<?> command = commands[commandIdx.get()];
                        // The default point is one past the last child of the last section, at
                        // offset -1. For example, if the last section has 3 children, the point is
                        // its child path with index 3.
                        if (command.isAtSelection() && point == null) {
                            RootNode root = (RootNode) model.getRoot();
                            SectionNode section = root.getChild(root.getChildCount()-1);
                            point = Point.of(model.getPath(section).getChild(section.getChildCount()), -1);
                            if (model instanceof DocumentSelectableModel) {
                                DocumentRange selection = ((DocumentSelectableModel) model).getSelection();
                                // Only a DefaultDocumentRange selection moves the point to its
                                // start, and its content is deleted before the command runs, so
                                // the inserted content replaces the selected text.
                                if (selection instanceof DefaultDocumentRange) {
                                    hasSelection = true;
                                    point = Point.of(model.getPath(selection.getStartNode()), selection.getStartOffset());
                                    removeSelection(model);
                                }
                            }
                        }
                        // Every command receives the current point, including commands that are
                        // not at the selection.
                        List<? extends DocumentNode<?, ?, ?>> nodes = command.execute(model, point);
                        // After an at-selection command, its first returned node decides the next
                        // point. A text node clears the point. A component moves it to the first
                        // text node found from the component onward in its paragraph. Any other
                        // node with a path moves it to that node's next sibling.
                        if (command.isAtSelection()) {
                            DocumentNode<?, ?, ?> node = nodes.get(0);
                            Path path = model.getPath(node);
                            if (node instanceof TextNode) {
                                lastInsertion = null;
                                point = null;
                            } else if (node instanceof ComponentNode) {
                                lastInsertion = node;
                                ComponentNode component = (ComponentNode) node;
                                ParagraphNode paragraph = component.getParent();
                                // The loop starts at the component itself, which is not a
                                // TextNode, so in effect it finds the first text run after it; if
                                // there is none, the point keeps its earlier value.
                                for (int i=paragraph.getChildIndex(component); i<paragraph.getChildCount(); i++) {
                                    InlineNode<?> child = paragraph.getChild(i);
                                    if (child instanceof TextNode) {
                                        point = Point.of(model.getPath(child), 0);
                                        break;
                                    }
                                }
                            } else if (path != null) {
                                lastInsertion = node;
                                point = Point.of(path.getNextSibling(), -1);
                            }
                        }
                    }
                    // The caret moves only when a selection was replaced and a non-text node was
                    // inserted; it goes to offset 0 of the first text node the lazy iterator
                    // yields from that node.
                    if (model instanceof DocumentSelectableModel && hasSelection) {
                        if (lastInsertion != null) {
                            // A page break holds no text for the caret, so the search starts from
                            // the sibling after it.
                            if (lastInsertion instanceof PageBreakNode) {
                                PageBreakNode pageBreak = (PageBreakNode) lastInsertion;
                                ContainerNode<?, ?> parent = pageBreak.getParent();
                                lastInsertion = parent.getChild(parent.getChildIndex(pageBreak) + 1);
                            }
                            new DocumentNodeLazyIterator(lastInsertion).stream()
                                    .filter(TextNode.class::isInstance)
                                    .map(TextNode.class::cast)
                                    .findFirst()
                                    .ifPresent(node -> ((DocumentSelectableModel) model).setSelection(
                                            new DefaultDocumentRange(node, 0, node, 0)));
                        }
                    }
                });
            } catch (Exception e) {
                // The selection was captured as paths, so it can be applied to the reloaded tree.
                // The message gives the failing index: if the third command throws, it reads
                // "commands[2]".
                loadJSON(json);
                oldSelection.apply(getModel());
                throw new UiException("Failed to execute commands[" + commandIdx + "].", e);
            }
        });
    }

    /**
     * Deletes the selected content. Inside one text node it cuts startOffset..endOffset. Across
     * nodes it removes the nodes yielded by getNodes(), trims the tail of the start node and the
     * head of the end node, and merges the two parents when they share a grandparent.
     */
    private void removeSelection(DocumentModel model) {
        DefaultDocumentRange selection = (DefaultDocumentRange) ((DocumentSelectableModel) model).getSelection();
        TextNode startNode = selection.getStartNode();
        TextNode endNode = selection.getEndNode();
        int startOffset = selection.getStartOffset();
        int endOffset = selection.getEndOffset();
        if (startNode == endNode) {
            startNode.removeText(startOffset, endOffset);
        } else {
            Path startPath = model.getPath(startNode);
            Path endPath = model.getPath(endNode);
            AtomicReference<Path> lastPath = new AtomicReference<>();
            List<DocumentNode> highestNodes = selection.getNodes()
                    .filter(node -> {
                        Path path = model.getPath(node);
                        // This skips a node whose path equals the last kept path. It also skips
                        // the two end text nodes, which are trimmed rather than removed.
                        if (lastPath.get() != null && path.compareTo(lastPath.get()) == 0) {
                            return false;
                        } else if (path.compareTo(startPath) == 0 || path.compareTo(endPath) == 0) {
                            return false;
                        }
                        lastPath.set(path);
                        return true;
                    })
                    .collect(Collectors.toList());
            // Removal happens only after collecting, because the filter computed paths on the
            // unchanged tree.
            highestNodes.forEach(node -> node.getParent().removeChild(node));
            startNode.removeText(startOffset, startNode.getText().length());
            endNode.removeText(0, endOffset);
            // merge the end node's parent into the start node's parent when they share a grandparent
            Path parentPath = startPath.getParent();
            Path grandParentPath = parentPath.getParent();
            if (grandParentPath.equals(endPath.getParent().getParent())) {
                AbstractDocumentNode grandParent = (AbstractDocumentNode) model.getNode(grandParentPath);
                grandParent.mergeChildToPreviousChild(parentPath.getLastIndex() + 1);
            }
        }
    }

    /**
     * Does nothing when the model is not undoable or has nothing to undo; the check runs before
     * the write lock is taken.
     */
    public void undo() {
        DocumentModel model = getModel();
        if (model instanceof DocumentUndoableModel) {
            DocumentUndoableModel undoableModel = (DocumentUndoableModel) model;
            if (undoableModel.canUndo()) {
                runInWriteLock(undoableModel::undo);
            }
        }
    }

    public void redo() {
        DocumentModel model = getModel();
        if (model instanceof DocumentUndoableModel) {
            DocumentUndoableModel undoableModel = (DocumentUndoableModel) model;
            if (undoableModel.canRedo()) {
                runInWriteLock(undoableModel::redo);
            }
        }
    }

    /**
     * A model without undo support yields an empty list.
     */
    public List<DocumentOperationBatch> getRevisionHistory() {
        DocumentModel model = getModel();
        if (model instanceof DocumentUndoableModel) {
            DocumentUndoableModel undoableModel = (DocumentUndoableModel) model;
            return getInReadLock(undoableModel::getRevisionHistory);
        }
        return List.of();
    }

    /**
     * -1 when the model keeps no revision history.
     */
    public int getCurrentRevisionIndex() {
        DocumentModel model = getModel();
        if (model instanceof DocumentUndoableModel) {
            DocumentUndoableModel undoableModel = (DocumentUndoableModel) model;
            return getInReadLock(undoableModel::getCurrentRevisionIndex);
        }
        return -1;
    }

    public void clearRevisionHistory() {
        DocumentModel model = getModel();
        if (model instanceof DocumentUndoableModel) {
            DocumentUndoableModel undoableModel = (DocumentUndoableModel) model;
            runInWriteLock(undoableModel::clearRevisionHistory);
        }
    }

    /**
     * Walks one undo or redo at a time under a single write lock until the current index equals
     * the target; for example, from 5 to 2 takes three undos. The equality check comes before the
     * bounds check, so -1 is accepted while the current index is -1. Any other index outside
     * 0..size-1 throws IndexOutOfBoundsException.
     */
    public void loadRevision(int revisionIndex) {
        DocumentModel model = getModel();
        if (model instanceof DocumentUndoableModel) {
            DocumentUndoableModel undoableModel = (DocumentUndoableModel) model;
            runInWriteLock(() -> {
                if (revisionIndex == undoableModel.getCurrentRevisionIndex()) {
                    // NOP
                } else if (revisionIndex >= 0 && revisionIndex < undoableModel.getRevisionHistory().size()) {
                    while (revisionIndex < undoableModel.getCurrentRevisionIndex()) {
                        undoableModel.undo();
                    }
                    while (revisionIndex > undoableModel.getCurrentRevisionIndex()) {
                        undoableModel.redo();
                    }
                } else {
                    throw new IndexOutOfBoundsException("Revision index out of bounds: " + revisionIndex);
                }
            });
        }
    }

    /**
     * Casts each root child to SectionNode, so any other child type throws ClassCastException.
     * Callers wrap this in streamInReadLock, because the stream itself takes no lock.
     */
    private Stream<SectionView> getSectionsWithoutLock() {
        return getModel().getRoot().getChildren().stream()
                .map(SectionNode.class::cast)
                .map(SectionView::new);
    }

    public Stream<SectionView> getSections() {
        return streamInReadLock(this::getSectionsWithoutLock);
    }

    public Stream<ParagraphView> getDirectParagraphs() {
        return streamInReadLock(() -> getSectionsWithoutLock()
                .flatMap(View::getDirectParagraphs));
    }

    public Stream<ParagraphView> getParagraphs() {
        return streamInReadLock(() -> getSectionsWithoutLock()
                .flatMap(View::getParagraphs));
    }

    /**
     * Matches on whether the attribute key is present, not on its value.
     */
    public Stream<ParagraphView> getParagraphsByAttr(Object key) {
        return streamInReadLock(() -> getSectionsWithoutLock()
                .flatMap(View::getParagraphs)
                .filter(view -> view.getNode().getAttributes().containsKey(key)));
    }

    public Stream<ComponentView> getDirectComponents() {
        return streamInReadLock(() -> getSectionsWithoutLock()
                .flatMap(View::getDirectComponents));
    }

    public Stream<ComponentView> getComponents() {
        return streamInReadLock(() -> getSectionsWithoutLock()
                .flatMap(View::getComponents));
    }

    public Stream<ComponentView> getComponentsByAttr(Object key) {
        return streamInReadLock(() -> getSectionsWithoutLock()
                .flatMap(View::getComponents)
                .filter(view -> view.getNode().getAttributes().containsKey(key)));
    }

    public Stream<TableView> getDirectTables() {
        return streamInReadLock(() -> getSectionsWithoutLock()
                .flatMap(View::getDirectTables));
    }

    public Stream<TableView> getTables() {
        return streamInReadLock(() -> getSectionsWithoutLock()
                .flatMap(View::getTables));
    }

    public Stream<TableView> getTablesByAttr(String key) {
        return streamInReadLock(() -> getSectionsWithoutLock()
                .flatMap(View::getTables)
                .filter(view -> view.getNode().getAttributes().containsKey(key)));
    }

    /**
     * Returns null when the model has no selection support, when the selection is not a
     * DefaultDocumentRange, or when either end node reports a different model.
     */
    public SelectionView getSelection() {
        DocumentModel model = getModel();
        if (model instanceof DocumentSelectableModel) {
            DocumentSelectableModel selectableModel = (DocumentSelectableModel) model;
            return getInReadLock(() -> {
                DocumentRange selection = selectableModel.getSelection();
                if (selection instanceof DefaultDocumentRange) {
                    TextNode startNode = ((DefaultDocumentRange) selection).getStartNode();
                    TextNode endNode = ((DefaultDocumentRange) selection).getEndNode();
                    if (startNode.getModel() == model && endNode.getModel() == model) {
                        return new SelectionView((DefaultDocumentRange) selection);
                    }
                }
                return null;
            });
        }
        return null;
    }

}
