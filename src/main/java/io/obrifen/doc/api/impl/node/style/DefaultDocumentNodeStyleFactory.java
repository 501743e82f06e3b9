/*
 * Picks the style class registered for a node class and converts a generic map into that style,
 * giving null for node classes it does not know.
 */
package io.obrifen.doc.api.impl.node.style;

import io.obrifen.doc.api.impl.node.ComponentNode;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.SectionNode;
import io.obrifen.doc.api.impl.node.TableCellNode;
import io.obrifen.doc.api.impl.node.TableNode;
import io.obrifen.doc.api.impl.node.TableRowNode;
import io.obrifen.doc.api.impl.node.TextNode;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;

import java.util.Map;
import java.util.Optional;

public class DefaultDocumentNodeStyleFactory {
    /**
     * Looked up by exact class, so a subclass of a listed node finds no entry; Map.of makes the
     * table immutable.
     */
    private static final Map<Class<?>, Class<? extends AbstractDocumentNodeStyle>> NODE_TO_STYLE_MAP = Map.of(
        SectionNode.class, SectionStyle.class,
        ParagraphNode.class, ParagraphStyle.class,
        ComponentNode.class, ComponentStyle.class,
        TextNode.class, TextStyle.class,
        TableNode.class, TableStyle.class,
        TableRowNode.class, TableRowStyle.class,
        TableCellNode.class, TableCellStyle.class
    );
    
    private DefaultDocumentNodeStyleFactory() {
        
    }
    
    /**
     * For an unmapped nodeClass, Optional stays empty and null is returned without calling
     * ObjectMapperUtil.fromJSON.
     */
    public static AbstractDocumentNodeStyle create(Map<?,?> map, Class<?> nodeClass) {
        return Optional.ofNullable(NODE_TO_STYLE_MAP.get(nodeClass))
            .map(clazz -> ObjectMapperUtil.fromJSON(map, clazz))
            .orElse(null);
    }
}
