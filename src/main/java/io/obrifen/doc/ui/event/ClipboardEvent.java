package io.obrifen.doc.ui.event;

import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.ui.Docpad;

import java.util.Collections;
import java.util.List;

import org.zkoss.zk.ui.event.Event;

/**
 * An event arises when copies, cuts, or pastes {@link DocumentNode}s.
 */
@SuppressWarnings("unused")
public class ClipboardEvent extends Event {
    /**
     * Kept as passed in; a null here makes getNodes fail, since wrapping a null list throws.
     */
    private final List<DocumentNode<?, ?, ?>> _nodes;

    /**
     * Creates a clipboard event.
     * @param name the event name. It could be {@link DocumentEvents#ON_CLIPBOARD_COPY},
     *             {@link DocumentEvents#ON_CLIPBOARD_CUT}, or
     *             {@link DocumentEvents#ON_CLIPBOARD_PASTE}.
     * @param target the target (aka docpad) that the event is going to handle
     * @param nodes the nodes that are copied, cut, or pasted
     */
    public ClipboardEvent(String name, Docpad target, List<DocumentNode<?, ?, ?>> nodes) {
        super(name, target);
        _nodes = nodes;
    }

    /**
     * Returns the nodes that are copied, cut, or pasted.
     */
    public List<DocumentNode<?, ?, ?>> getNodes() {
        // The list itself is wrapped without copying, so later changes the caller makes to the
        // passed list show through; callers can only read it.
        return Collections.unmodifiableList(_nodes);
    }
}
