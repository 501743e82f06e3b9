package io.obrifen.doc.ui.event;

import io.obrifen.doc.api.DocumentOperationBatch;
import io.obrifen.doc.ui.Docpad;

import org.zkoss.zk.ui.event.Event;

/**
 * An event arises if something in a docpad is changed.
 *
 * <p>Only {@link DocumentEvents#ON_DOCPAD_CHANGE} are used.
 */
@SuppressWarnings("unused")
public class DocpadChangeEvent extends Event {
    private DocumentOperationBatch _batch;

    /**
     * The batch is stored as given and may be null; nothing here checks it.
     */
    public DocpadChangeEvent(String name, Docpad target, DocumentOperationBatch batch) {
        super(name, target);
        _batch = batch;
    }

    public DocumentOperationBatch getBatch() {
        return _batch;
    }
}
