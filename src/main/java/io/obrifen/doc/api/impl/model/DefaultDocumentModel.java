package io.obrifen.doc.api.impl.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.DocumentModelListener;
import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.DocumentOperation;
import io.obrifen.doc.api.DocumentOperationBatch;
import io.obrifen.doc.api.DocumentRange;
import io.obrifen.doc.api.DocumentSelectableModel;
import io.obrifen.doc.api.DocumentUndoableModel;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.impl.node.AbstractDocumentNode;
import io.obrifen.doc.api.impl.node.DefaultDocumentNodeFactory;
import io.obrifen.doc.api.impl.node.DefaultDocumentRange;
import io.obrifen.doc.api.impl.node.FooterNode;
import io.obrifen.doc.api.impl.node.HeaderNode;
import io.obrifen.doc.api.impl.node.InlineNode;
import io.obrifen.doc.api.impl.node.PageType;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.RootNode;
import io.obrifen.doc.api.impl.node.SectionNode;
import io.obrifen.doc.api.impl.node.TextNode;
import io.obrifen.doc.api.impl.operation.AbstractDocumentOperation;
import io.obrifen.doc.api.impl.operation.AddChildOperation;
import io.obrifen.doc.api.impl.operation.AddTextOperation;
import io.obrifen.doc.api.impl.operation.DefaultDocumentOperationBatch;
import io.obrifen.doc.api.impl.operation.RemoveChildOperation;
import io.obrifen.doc.api.impl.operation.RemoveTextOperation;
import io.obrifen.doc.api.impl.operation.SetNodeOperation;
import io.obrifen.doc.api.impl.operation.SetSelectionOperation;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.zkoss.json.JSONObject;

/**
 * Holds the node tree, forwards every change as operations to listeners, and keeps an undo/redo
 * history of batched operations. Batch and history state is per thread, through ThreadLocals.
 */
public class DefaultDocumentModel implements DocumentModel, DocumentSelectableModel, DocumentUndoableModel {
    private RootNode _root;

    public DefaultDocumentModel() {
        // The default document is one section holding one empty paragraph.
        this(new RootNode(List.of(new SectionNode(List.of(new ParagraphNode(""))))));
    }

    public DefaultDocumentModel(RootNode root) {
        _root = root;
        _root.setModel(this);
    }

    // JSON API
    @JsonCreator
    private DefaultDocumentModel(
            @JsonProperty("root") Map<Object, Object> root,
            @JsonProperty("maxRevisionSize") int maxRevisionSize,
            @JsonProperty("currentRevisionIndex") int currentRevisionIndex,
            @JsonProperty("revisionHistory") List<DefaultDocumentOperationBatch> revisionHistory
    ) {
        // The root is attached first. History fields are set afterwards and are not touched by
        // that call.
        this((RootNode) DefaultDocumentNodeFactory.create(root));
        _maxRevisionSize = maxRevisionSize;
        _currentRevisionIndex = currentRevisionIndex;
        _revisionHistory.addAll(revisionHistory);
    }
    // End JSON API

    @Override
    public JSONObject toJSON() {
        return ObjectMapperUtil.toJSON(this);
    }

    @Override
    public void loadJSON(JSONObject json) {
        DefaultDocumentModel model = ObjectMapperUtil.fromJSON(json, getClass());
        // setRoot records a remove/add batch in the current history. The three assignments below
        // then overwrite that history with the loaded one, so the batch does not survive.
        setRoot(model._root);
        _maxRevisionSize = model._maxRevisionSize;
        _currentRevisionIndex = model._currentRevisionIndex;
        _revisionHistory = model._revisionHistory;
    }

    // Node API

    @Override
    public RootNode getRoot() {
        return _root;
    }

    @Override
    public void setRoot(DocumentNode<?, ?, ?> root) {
        if (root instanceof RootNode) {
            // Both operations go out in one batch: the old root's removal first, then the new
            // root's addition.
            runBatch(() -> {
                RootNode originalRoot = _root;
                _root = (RootNode)root;
                _root.setModel(this);
                fireOperation(new RemoveChildOperation(Path.of(), originalRoot));
                fireOperation(new AddChildOperation(Path.of(), _root));
            });
        } else {
            throw new IllegalArgumentException("Can only set root to a RootNode.");
        }
    }

    @Override
    public AbstractDocumentNode<?, ?, ?> getNode(Path path) {
        // The empty path means the root. Any other path is resolved as section, then an optional
        // header or footer, then child indexes.
        if (Path.of().equals(path)) {
            return _root;
        } else {
            // Find the section
            SectionNode section = _root.getChild(path.getSectionIndex());
            if (section == null) {
                return null;
            } else {
                AbstractDocumentNode<?, ?, ?> node = section;
                if (path.isInHeader()) {
                    // Find the header in the section
                    node = section.getHeader(path.getPageType());
                } else if (path.isInFooter()) {
                    // Find the footer in the section
                    node = section.getFooter(path.getPageType());
                }
                for (int i: path.getRelativePath()) {
                    // A missing node along the way ends the lookup. If the last getChild yields
                    // null, that null is returned.
                    if (node == null) {
                        // We couldn't find the node specified by the path
                        return null;
                    }
                    node = node.getChild(i);
                }
                return node;
            }
        }
    }

    @Override
    public Path getPath(DocumentNode<?, ?, ?> node) {
        if (node == _root) {
            return Path.of();
        } else if (node instanceof AbstractDocumentNode) {
            int sectionIndex = -1;
            boolean inHeader = false, inFooter = false;
            PageType pageType = null;
            List<Integer> reversedPath = new ArrayList<>();

            AbstractDocumentNode<?, ?, ?> current = (AbstractDocumentNode<?, ?, ?>)node;
            AbstractDocumentNode<?, ?, ?> parent;
            while ((parent = current.getParent()) != null) {
                // Headers and footers are not in the section's child list, so they give -1 here
                // and are handled by the branches below.
                int index = parent.getChildren().indexOf(current);
                if (index >= 0) {
                    if (current instanceof SectionNode) {
                        // The current node is a SectionNode
                        sectionIndex = index;
                    } else {
                        // The current node is a normal node
                        reversedPath.add(index);
                    }
                } else if (current instanceof HeaderNode) {
                    // The current node is a HeaderNode -> the path is in the header
                    inHeader = true;
                    HeaderNode header = (HeaderNode)current;
                    SectionNode section = header.getParent();
                    pageType = section.getPageType(header);
                } else if (current instanceof FooterNode) {
                    // The current node is a FooterNode -> the path is in the footer
                    inFooter = true;
                    FooterNode footer = (FooterNode)current;
                    SectionNode section = footer.getParent();
                    pageType = section.getPageType(footer);
                } else {
                    // We couldn't reach the root node, so we can't find the path to the node
                    return null;
                }
                current = parent;
            }
            // The walk can end at a parentless node other than this root; such a node is detached
            // and gets null. sectionIndex stays -1 if no SectionNode was on the chain.
            if (current == _root) {
                // Found the path
                Collections.reverse(reversedPath);
                int[] path = reversedPath.stream().mapToInt(i -> i).toArray();
                if (inHeader) {
                    // Found the path in the header
                    return Path.ofHeader(sectionIndex, pageType, path);
                } else if (inFooter) {
                    // Found the path in the footer
                    return Path.ofFooter(sectionIndex, pageType, path);
                } else {
                    // Found the normal path
                    return Path.of(sectionIndex, path);
                }
            }
        }

        // We couldn't reach the root node, so we can't find the path to the node
        return null;
    }

    // End Node API

    // Listener API

    private final List<DocumentModelListener> _listeners = new ArrayList<>();

    @Override
    public void addListener(DocumentModelListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeListener(DocumentModelListener listener) {
        _listeners.remove(listener);
    }

    @Override
    @JsonIgnore
    public List<DocumentModelListener> getListeners() {
        return Collections.unmodifiableList(_listeners);
    }

    // End Listener API

    // Operation Change API

    private final ThreadLocal<DocumentOperationBatch> _batch = ThreadLocal.withInitial(() -> null);

    @Override
    public void runBatch(boolean fromClient, Runnable r) {
        // Only the outermost call creates and fires a batch. Nested calls run inline, and their
        // fromClient flag is ignored.
        if (_batch.get() == null) {
            try {
                _batch.set(new DefaultDocumentOperationBatch(fromClient));
                r.run();
                fireBatch(_batch.get());
            } finally {
                // Also runs on an exception, so a failed runnable discards its batch without
                // firing it.
                _batch.remove();
            }
        } else {
            // No need to create a new batch when running the runnable since we are already running inside a batch
            r.run();
        }
    }

    @Override
    public void fireOperation(DocumentOperation operation) {
        // Notify all the listeners of the operation so that they can do necessary updates
        _listeners.forEach(listener -> listener.onOperationChange(operation));

        if (_batch.get() == null) {
            // There is no batch at the moment -> create a batch with only the single operation and fire it
            DefaultDocumentOperationBatch batch = new DefaultDocumentOperationBatch();
            batch.addOperation(operation);
            fireBatch(batch);
        } else {
            // There is an on-going batch -> simply add the operation to the batch
            _batch.get().addOperation(operation);
        }
    }

    private void fireBatch(DocumentOperationBatch batch) {
        // While normalize runs, this is false on this thread. Batches produced by its merges are
        // neither recorded nor sent to listeners.
        if (Boolean.TRUE.equals(_shouldNotify.get())) {
            if (Boolean.TRUE.equals(_shouldAddToHistory.get())) {
                if (!batch.isFromClient()) {
                    // Only server-side batches are normalized, and this happens before recording,
                    // so the merges are recorded in this batch and undone with it.
                    normalize(batch);
                }
                addBatchToHistory(batch);
            }
            // Notify all the listeners of the batch so that they can do necessary updates
            _listeners.forEach(listener -> listener.onBatchChange(batch));
        }
    }

    private void normalize(DocumentOperationBatch batch) {
        try {
            _shouldNotify.set(false);
            List<DocumentOperation> operations = batch.getOperations();
            // The size is re-read on each pass because the merges can run further operations on
            // this thread.
            for (int i = 0; i < operations.size(); i++) {
                if (operations.get(i) instanceof SetNodeOperation) {
                    // Merge adjacent text nodes having the same style
                    SetNodeOperation setNodeOperation = (SetNodeOperation)operations.get(i);
                    DocumentNode<?, ?, ?> node = setNodeOperation.getNode();
                    if (node instanceof TextNode) {
                        TextNode curr = (TextNode)node;
                        ParagraphNode paragraph = curr.getParent();
                        int index = paragraph.getChildIndex(curr);
                        if (index < 0) {
                            // An earlier merge of this pass already took curr into its previous run
                            continue;
                        }

                        // The next node is merged before the previous one, so index still points
                        // at curr when the second merge runs. Indexes of -1 or past the end give
                        // null here.
                        InlineNode<?> next = paragraph.getChild(index + 1);
                        if (next instanceof TextNode && curr.getStyle().equals(next.getStyle())) {
                            // Merge the next text node into the current text node
                            paragraph.mergeChildToPreviousChild(index + 1);
                        }

                        InlineNode<?> prev = paragraph.getChild(index - 1);
                        if (prev instanceof TextNode && curr.getStyle().equals(prev.getStyle())) {
                            // Merge the current text node into the previous text node
                            paragraph.mergeChildToPreviousChild(index);
                        }
                    }
                }
            }
        } finally {
            _shouldNotify.remove();
        }
    }

    // End Operation Change API

    // Selectable API

    private final ReadWriteLock _lock = new ReentrantReadWriteLock();
    /**
     * Turned off only by normalize, to stop its merges from firing batches.
     */
    private final ThreadLocal<Boolean> _shouldNotify = ThreadLocal.withInitial(() -> true);
    private DefaultDocumentRange _selection;

    @JsonIgnore
    @Override
    public ReadWriteLock getLock() {
        return _lock;
    }

    @Override
    @JsonIgnore
    public DefaultDocumentRange getSelection() {
        return _selection;
    }

    @Override
    public void setSelection(DocumentRange selection) {
        _selection = (DefaultDocumentRange)selection;
        fireOperation(SetSelectionOperation.of(this));
    }

    // End Selectable API

    // Undoable API

    private int _maxRevisionSize = 100;
    private int _currentRevisionIndex = -1;
    private LinkedList<DocumentOperationBatch> _revisionHistory = new LinkedList<>();
    /**
     * Turned off during undo/redo, so replayed batches reach listeners but are not recorded.
     */
    private final ThreadLocal<Boolean> _shouldAddToHistory = ThreadLocal.withInitial(() -> true);

    @Override
    public List<DocumentOperationBatch> getRevisionHistory() {
        return _revisionHistory;
    }

    @Override
    public int getCurrentRevisionIndex() {
        return _currentRevisionIndex;
    }

    @Override
    public int getMaxRevisionSize() {
        return _maxRevisionSize;
    }

    @Override
    public void setMaxRevisionSize(int size) {
        _maxRevisionSize = size;
    }

    /**
     * Records a batch as the newest revision and drops any redo branch beyond the current index.
     */
    private void addBatchToHistory(DocumentOperationBatch batch) {
        // Add all operations except for selection ops into the revision history
        DefaultDocumentOperationBatch currBatch = new DefaultDocumentOperationBatch(batch.isFromClient());
        for (DocumentOperation operation: batch.getOperations()) {
            if (operation instanceof SetSelectionOperation) {
                continue;
            }

            if (batch.isFromClient() && operation instanceof SetNodeOperation) {
                // If the current batch is coming from the client, filter out the width/height
                // pairs that change from a negative value to a non-negative one.

                SetNodeOperation setNodeOp = (SetNodeOperation)operation;
                Map<?, ?> properties = setNodeOp.getProperties();
                Map<?, ?> newProperties = setNodeOp.getNewProperties();

                // This changes the operation's own property maps, not a copy, so listeners that
                // keep the operation see the reduced maps.
                List.of("width", "height")
                        .forEach(key -> {
                            Object value = properties.get(key);
                            Object newValue = newProperties.get(key);
                            if (value instanceof Double && (double)value < 0 &&
                                    newValue instanceof Double && (double)newValue >= 0) {
                                properties.remove(key);
                                newProperties.remove(key);
                            }
                        });

                if (properties.isEmpty() && newProperties.isEmpty()) {
                    // No property change is left, so don't record this operation.
                    continue;
                }
            }

            currBatch.addOperation(operation);
        }

        // A batch holding only selection changes or fully filtered size changes leaves the history
        // and index untouched.
        if (currBatch.getOperations().isEmpty()) {
            // There is no operation to be added into the revision history
            return;
        }

        // Remove all operations after the current batch in the revision history
        while (_revisionHistory.size() > _currentRevisionIndex + 1) {
            _revisionHistory.removeLast();
        }

        // Make sure that we don't exceed the maximum revision size
        while (_revisionHistory.size() >= _maxRevisionSize) {
            _revisionHistory.removeFirst();
        }

        // Merge the current batch with the previous batch if they are "compatible"
        if (!_revisionHistory.isEmpty() && shouldMerge(_revisionHistory.getLast(), currBatch)) {
            _revisionHistory.getLast().addAllOperations(currBatch);
        } else {
            _revisionHistory.add(currBatch);
        }

        // Update current batch index reference
        _currentRevisionIndex = _revisionHistory.size() - 1;
    }

    /**
     * Only two single-step client text edits at the same path merge, so typing or deleting a run
     * of characters can be undone in one step.
     */
    private boolean shouldMerge(DocumentOperationBatch prevBatch, DocumentOperationBatch currBatch) {
        if (prevBatch.isFromClient() && currBatch.isFromClient()) {
            if (currBatch.getOperations().size() != 1) {
                // The merging logic assumes that there is only one operation in the current batch
                return false;
            }

            DocumentOperation lastOp = prevBatch.getOperations().get(prevBatch.getOperations().size() - 1);
            DocumentOperation currOp = currBatch.getOperations().get(0);

            if (lastOp instanceof AddTextOperation && currOp instanceof AddTextOperation) {
                AddTextOperation lastTextOperation = (AddTextOperation)lastOp;
                AddTextOperation currTextOperation = (AddTextOperation)currOp;
                if (lastTextOperation.getPath().equals(currTextOperation.getPath())) {
                    // Typing that continues: "ab" inserted at offset 5 merges with a later insert
                    // at offset 7.
                    return lastTextOperation.getOffset() + lastTextOperation.getText().length() == currTextOperation.getOffset();
                }
            } else if (lastOp instanceof RemoveTextOperation && currOp instanceof RemoveTextOperation) {
                RemoveTextOperation lastTextOperation = (RemoveTextOperation)lastOp;
                RemoveTextOperation currTextOperation = (RemoveTextOperation)currOp;
                if (lastTextOperation.getPath().equals(currTextOperation.getPath())) {
                    // Backspacing: removing "ab" recorded at offset 7 merges with a next removal
                    // at offset 5, the point the deletion moved back to.
                    return lastTextOperation.getOffset() - lastTextOperation.getText().length() == currTextOperation.getOffset();
                }
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean canUndo() {
        return getCurrentBatch() != null;
    }

    @Override
    public void undo() {
        // Undo runs as one batch, so listeners see it as a single change, while history recording
        // is off.
        try {
            _shouldAddToHistory.set(false);

            DocumentOperationBatch batch = getCurrentBatch();
            if (batch != null) {
                runBatch(() -> {
                    // Go backwards since we are undoing the entire batch's operations
                    for (int i = batch.getOperations().size() - 1; i >= 0; i--) {
                        AbstractDocumentOperation operation = (AbstractDocumentOperation)batch.getOperations().get(i);
                        AbstractDocumentOperation reversed = operation.reverse();
                        // Operations with no reverse are skipped.
                        if (reversed != null) {
                            reversed.apply(this);
                        }
                    }
                });

                // Decremented only after the batch is applied, and only when there was a batch to
                // undo.
                _currentRevisionIndex--;
            }
        } finally {
            _shouldAddToHistory.remove();
        }
    }

    @Override
    public boolean canRedo() {
        return getNextBatch() != null;
    }

    @Override
    public void redo() {
        try {
            _shouldAddToHistory.set(false);

            DocumentOperationBatch batch = getNextBatch();
            if (batch != null) {
                runBatch(() -> {
                    // Go forwards since we are redoing the entire batch's operations
                    for (DocumentOperation operation: batch.getOperations()) {
                        // Only AbstractDocumentOperation instances can be re-applied. Other
                        // operations are skipped silently.
                        if (operation instanceof AbstractDocumentOperation) {
                            operation.apply(this);
                        }
                    }
                });

                _currentRevisionIndex++;
            }
        } finally {
            _shouldAddToHistory.remove();
        }
    }

    @Override
    public void clearRevisionHistory() {
        _currentRevisionIndex = -1;
        _revisionHistory.clear();
    }

    private DocumentOperationBatch getCurrentBatch() {
        return getBatch(_currentRevisionIndex);
    }

    private DocumentOperationBatch getNextBatch() {
        return getBatch(_currentRevisionIndex + 1);
    }

    /**
     * Out-of-range indexes, including -1 for an empty history, give null. canUndo and canRedo rely
     * on this.
     */
    private DocumentOperationBatch getBatch(int index) {
        return index >= 0 && index < _revisionHistory.size()
                ? _revisionHistory.get(index)
                : null;
    }

    // End Undoable API
}
