/*
 * Turns a JSON-style map into an operation. It upper-cases the map's "type" value, looks up the
 * matching class and passes the map to ObjectMapperUtil.fromJSON. A selection is the one
 * exception: it is built from the nested "newProperties" map instead.
 */
package io.obrifen.doc.api.impl.operation;

import io.obrifen.doc.api.impl.util.ObjectMapperUtil;

import java.util.Locale;
import java.util.Map;

public class DefaultDocumentOperationFactory {
    /**
     * Each key is the TYPE constant of its class. Map.of throws on duplicate keys, so two classes
     * sharing a TYPE would fail when this class loads.
     */
    private final static Map<String, Class<? extends AbstractDocumentOperation>> TYPE_TO_OPERATION_MAP = Map.of(
            SetSelectionOperation.TYPE, SetSelectionOperation.class,
            AddChildOperation.TYPE, AddChildOperation.class,
            RemoveChildOperation.TYPE, RemoveChildOperation.class,
            MoveNodeOperation.TYPE, MoveNodeOperation.class,
            SplitChildOperation.TYPE, SplitChildOperation.class,
            MergeChildOperation.TYPE, MergeChildOperation.class,
            SetNodeOperation.TYPE, SetNodeOperation.class,
            AddTextOperation.TYPE, AddTextOperation.class,
            RemoveTextOperation.TYPE, RemoveTextOperation.class
    );

    private DefaultDocumentOperationFactory() {}

    public static AbstractDocumentOperation create(Map<?, ?> map) {
        // "insert_text" becomes "INSERT_TEXT" here. A missing "type" entry throws a
        // NullPointerException.
        String type = ((String) map.get("type")).toUpperCase(Locale.ROOT);

        // setSelection carries its anchor and focus inside newProperties
        if (SetSelectionOperation.TYPE.equals(type)) {
            Map<?, ?> newProperties = (Map<?, ?>) map.get("newProperties");
            if (newProperties == null || newProperties.get("anchor") == null || newProperties.get("focus") == null) {
                // Without both points there is no selection to build, so the caller gets null
                // instead of an operation.
                return null;
            }
            return ObjectMapperUtil.fromJSON(newProperties, SetSelectionOperation.class);
        }

        return ObjectMapperUtil.fromJSON(map, TYPE_TO_OPERATION_MAP.get(type));
    }
}
