/*
 * Turns a raw client drop request into an event that also says where in the document the drop
 * landed. getDocpadDropEvent reads the standard drop fields through DropEvent, then converts the
 * request's "point" entry from its JSON map form into a Point. It resolves that point against the
 * docpad's model into a paragraph view and an offset inside it. The constructor stores these
 * values as given, and the getters return them.
 */
package io.obrifen.doc.ui.event;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.editor.ParagraphView;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;
import io.obrifen.doc.ui.Docpad;

import java.util.Map;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.DropEvent;
import org.zkoss.zk.ui.event.Event;

/**
 * An event arises if something is dragged to a docpad and then dropped a point in the docpad.
 */
public class DocpadDropEvent extends Event {
    private final Component _dragged;
    private final ParagraphView _paragraph;
    private final int _paragraphOffset;

    /**
     * The cast of the point entry to a string-keyed map is unchecked because request data holds
     * plain objects.
     */
    @SuppressWarnings("unchecked")
    public static DocpadDropEvent getDocpadDropEvent(AuRequest request) {
        DropEvent dropEvent = DropEvent.getDropEvent(request);
        Object pointObj = request.getData().get("point");
        if (dropEvent.getTarget() instanceof Docpad && pointObj instanceof Map) {
            DocumentModel model = ((Docpad) dropEvent.getTarget()).getModel();
            Point point = ObjectMapperUtil.fromJSON((Map<String, Object>) pointObj, Point.class);
            return new DocpadDropEvent(dropEvent.getName(), dropEvent.getTarget(),
                    dropEvent.getDragged(), point.getParagraph(model), point.getParagraphOffset(model));
        }
        // Null when the drop target is not a Docpad or the request carries no point map, so
        // callers must check the result before using it.
        return null;
    }

    public DocpadDropEvent(String name, Component target, Component dragged, ParagraphView paragraph, int paragraphOffset) {
        super(name, target);
        this._dragged = dragged;
        this._paragraph = paragraph;
        this._paragraphOffset = paragraphOffset;
    }

    public Component getDragged() {
        return _dragged;
    }

    public ParagraphView getParagraph() {
        return _paragraph;
    }

    public int getParagraphOffset() {
        return _paragraphOffset;
    }
}
