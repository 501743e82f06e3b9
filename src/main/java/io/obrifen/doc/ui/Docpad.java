/*
 * Keeps a document model and its client view in step. setModel attaches the single ModelListener,
 * and every batch change the model reports runs syncModel: it pushes the model and selection JSON
 * with smartUpdate and makes the Div containers of the model's component nodes the docpad's only
 * Div children. renderProperties sends the same two properties for the first render. Client
 * requests arrive in service: operations are rebuilt and applied in one batch under the model's
 * write lock, which brings the change back through the listener. Clipboard, drop and mouse-up
 * requests become posted events, and cut and paste change the model through the Editor before
 * their event is posted.
 */
package io.obrifen.doc.ui;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.DocumentModelListener;
import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.DocumentOperation;
import io.obrifen.doc.api.DocumentOperationBatch;
import io.obrifen.doc.api.DocumentRange;
import io.obrifen.doc.api.DocumentSelectableModel;
import io.obrifen.doc.api.editor.Commands;
import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.impl.model.DefaultDocumentModel;
import io.obrifen.doc.api.impl.node.ComponentNode;
import io.obrifen.doc.api.impl.node.DefaultDocumentRange;
import io.obrifen.doc.api.impl.node.DocumentNodeLazyIterator;
import io.obrifen.doc.api.impl.node.PageType;
import io.obrifen.doc.api.impl.node.SectionNode;
import io.obrifen.doc.api.impl.operation.DefaultDocumentOperationFactory;
import io.obrifen.doc.api.impl.operation.SetSelectionOperation;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;
import io.obrifen.doc.ui.event.ClipboardEvent;
import io.obrifen.doc.ui.event.DocpadChangeEvent;
import io.obrifen.doc.ui.event.DocpadDropEvent;
import io.obrifen.doc.ui.event.DocumentEvents;
import io.obrifen.doc.ui.toolbar.DefaultToolbarManager;
import io.obrifen.doc.ui.toolbar.ToolbarActionInserter;
import io.obrifen.doc.ui.toolbar.ToolbarManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zkoss.json.JSONObject;
import org.zkoss.zhtml.Div;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.Toolbar;
import org.zkoss.zul.impl.XulElement;

/**
 * A document editor. It shows its {@link DocumentModel} on the client, applies the operations the
 * client sends to it, and posts a {@link DocpadChangeEvent} for every change of the model.
 */
public class Docpad extends XulElement {
    /** Every action that has an inserter, grouped with separators. */
    public static final String DEFAULT_TOOLBAR = "undo,redo,separator,paragraphType,fontFamily,fontSize,separator,"
            + "fontBold,fontItalic,fontUnderline,fontStrikethrough,fontSuperscript,fontSubscript,separator,"
            + "fontColor,fontBackgroundColor,separator,align,paragraphSpacing,paragraphDecreaseIndent,"
            + "paragraphIncreaseIndent,importer,exporter";

    static {
        // CE_IMPORTANT makes the client send each of these events to the server even when no
        // listener is registered for it, which service needs because it handles all of them
        // itself.
        addClientEvent(Docpad.class, DocumentEvents.ON_DOCPAD_CHANGE, CE_IMPORTANT);
        addClientEvent(Docpad.class, DocumentEvents.ON_CLIPBOARD_COPY, CE_IMPORTANT);
        addClientEvent(Docpad.class, DocumentEvents.ON_CLIPBOARD_CUT, CE_IMPORTANT);
        addClientEvent(Docpad.class, DocumentEvents.ON_CLIPBOARD_PASTE, CE_IMPORTANT);
        addClientEvent(Docpad.class, DocumentEvents.ON_DOCPAD_DROP, CE_IMPORTANT);
        addClientEvent(Docpad.class, DocumentEvents.ON_EDITOR_MOUSE_UP, CE_IMPORTANT);
    }

    /**
     * One listener instance is kept so that setModel can detach it from the old model before
     * attaching it to the new one; without the detach, the old model would keep re-syncing this
     * docpad.
     */
    private final DocumentModelListener _listener = new ModelListener();
    private final ToolbarManager _toolbarManager = new DefaultToolbarManager();
    private final Toolbar _toolbar = new Toolbar();
    private DocumentModel _model;

    /**
     * The toolbar is appended before syncModel adds any container, so it stays the first child.
     * The model is set before setToolbar, so it is already in place when the inserters are handed
     * this docpad.
     */
    public Docpad() {
        appendChild(_toolbar);
        setModel(new DefaultDocumentModel());
        setToolbar(DEFAULT_TOOLBAR);
    }

    public DocumentModel getModel() {
        return _model;
    }

    /**
     * The model must not be null: a null one fails at addListener after the old model has already
     * been detached. syncModel then resends the whole new model and its selection.
     */
    public void setModel(DocumentModel model) {
        if (_model != null) {
            _model.removeListener(_listener);
        }
        _model = model;
        _model.addListener(_listener);
        syncModel();
    }

    public ToolbarManager getToolbarManager() {
        return _toolbarManager;
    }

    /**
     * Fills the toolbar with the tools of the given action names, joined by commas; a name with no
     * inserter is skipped.
     */
    public void setToolbar(String actions) {
        // Clearing first makes each call replace the tools rather than add to them. Names are
        // trimmed, so "undo, redo" gives the same tools as "undo,redo".
        _toolbar.getChildren().clear();
        for (String action : actions.split(",")) {
            ToolbarActionInserter inserter = _toolbarManager.getInserter(action.trim());
            if (inserter != null) {
                inserter.insertTool(this, _toolbar);
            }
        }
    }

    /** Sends the model to the client and keeps the containers of its component nodes as children. */
    private void syncModel() {
        smartUpdate("model", getModelJSON());
        smartUpdate("selection", getSelectionJSON());
        // Headers and footers are walked as starting points of their own next to the root, one
        // header and one footer per section and PageType; an absent one is null and is filtered
        // out. Every root child is cast to SectionNode, so a root child of any other type throws
        // ClassCastException here.
        Set<Div> containers = Stream.concat(Stream.of(_model.getRoot()), _model.getRoot().getChildren().stream()
                        .map(SectionNode.class::cast)
                        .flatMap(section -> Stream.of(PageType.values())
                                .flatMap(type -> Stream.of(section.getHeader(type), section.getFooter(type)))))
                .filter(Objects::nonNull)
                .flatMap(node -> new DocumentNodeLazyIterator(node).stream())
                .filter(ComponentNode.class::isInstance)
                .map(node -> ((ComponentNode) node).getContainer())
                .collect(Collectors.toSet());
        // The children are copied before removal, because removeChild changes the live list being
        // streamed. Only Div children outside the set are removed, so the Toolbar stays.
        new ArrayList<Component>(getChildren()).stream()
                .filter(child -> child instanceof Div && !containers.contains(child))
                .forEach(this::removeChild);
        // Only containers that are not already children are appended, so a container that stays in
        // the model is neither moved nor re-added.
        containers.stream().filter(container -> container.getParent() != this).forEach(this::appendChild);
    }

    private JSONObject getModelJSON() {
        return ObjectMapperUtil.toJSON(_model.getRoot());
    }

    private DocumentRange getSelection() {
        // A model that is not a DocumentSelectableModel has no selection, and the result is null.
        return _model instanceof DocumentSelectableModel ? ((DocumentSelectableModel) _model).getSelection() : null;
    }

    /** The model's selection in the JSON form of a {@link SetSelectionOperation}. */
    private JSONObject getSelectionJSON() {
        return ObjectMapperUtil.toJSON(SetSelectionOperation.of(_model));
    }

    /** The nodes of the current selection. */
    private List<DocumentNode<?, ?, ?>> getSelectedNodes() {
        DocumentRange selection = getSelection();
        // A null selection fails the instanceof check too, so it gives an empty list, as does any
        // range of another class.
        return selection instanceof DefaultDocumentRange
                ? ((DefaultDocumentRange) selection).getNodes().collect(Collectors.toList()) : List.of();
    }

    @Override
    protected void renderProperties(ContentRenderer renderer) throws IOException {
        // These keys and values must match the ones syncModel sends with smartUpdate, or the first
        // render and later updates would disagree.
        super.renderProperties(renderer);
        render(renderer, "model", getModelJSON());
        render(renderer, "selection", getSelectionJSON());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void service(AuRequest request, boolean everError) {
        String command = request.getCommand();
        Map<String, Object> data = request.getData();
        switch (command) {
            case DocumentEvents.ON_DOCPAD_CHANGE:
                // Each operation map goes through the factory in the order the client sent it;
                // maps for which the factory returns null are dropped instead of failing the whole
                // batch.
                List<DocumentOperation> operations = ((List<Map<?, ?>>) data.get("operations")).stream()
                        .map(DefaultDocumentOperationFactory::create)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
                // The write lock is held for the whole batch and released in finally, so an
                // operation that throws does not leave the model locked.
                Lock lock = _model.getLock().writeLock();
                lock.lock();
                try {
                    _model.runBatch(true, () -> operations.forEach(operation -> operation.apply(_model)));
                } finally {
                    lock.unlock();
                }
                break;
            case DocumentEvents.ON_CLIPBOARD_COPY:
            case DocumentEvents.ON_CLIPBOARD_CUT:
                // The nodes are collected into a list before the cut removes them, so the event
                // carries the selected nodes. A cut with nothing selected makes no edit and still
                // posts its event.
                List<DocumentNode<?, ?, ?>> nodes = getSelectedNodes();
                if (command.equals(DocumentEvents.ON_CLIPBOARD_CUT) && !nodes.isEmpty()) {
                    // Writing empty text over the selection deletes the selected content.
                    Editor.getInstance(this).execute(Commands.text(""));
                }
                Events.postEvent(new ClipboardEvent(command, this, nodes));
                break;
            case DocumentEvents.ON_CLIPBOARD_PASTE:
                // The pasted text replaces the selection first, so the event's nodes are the ones
                // selected after the paste.
                Editor.getInstance(this).execute(Commands.text((String) data.get("text")));
                Events.postEvent(new ClipboardEvent(command, this, getSelectedNodes()));
                break;
            case DocumentEvents.ON_DOCPAD_DROP:
                DocpadDropEvent dropEvent = DocpadDropEvent.getDocpadDropEvent(request);
                // A request from which no drop event can be built is ignored.
                if (dropEvent != null) {
                    Events.postEvent(dropEvent);
                }
                break;
            case DocumentEvents.ON_EDITOR_MOUSE_UP:
                Events.postEvent(Event.getEvent(request));
                break;
            default:
                // Any other command gets XulElement's own handling.
                super.service(request, everError);
        }
    }

    /**
     * Serializable lets the listener be serialized along with the docpad that owns it.
     */
    private class ModelListener implements DocumentModelListener, java.io.Serializable {
        @Override
        public void onBatchChange(DocumentOperationBatch operations) {
            // The model is synced on every batch; the change event is posted only when there is a
            // current execution, since posting needs one, so a batch applied outside a request
            // updates the client without posting an event.
            syncModel();
            if (Executions.getCurrent() != null) {
                Events.postEvent(new DocpadChangeEvent(DocumentEvents.ON_DOCPAD_CHANGE, Docpad.this, operations));
            }
        }

        /**
         * Single operations need nothing here: everything is done once per batch in onBatchChange.
         */
        @Override
        public void onOperationChange(DocumentOperation operation) {
        }
    }
}
