package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.impl.node.style.AbstractDocumentNodeStyle;
import io.obrifen.doc.api.impl.node.style.ComponentStyle;
import io.obrifen.doc.api.impl.node.style.DefaultDocumentNodeStyleFactory;
import io.obrifen.doc.api.impl.node.style.ParagraphStyle;
import io.obrifen.doc.api.impl.node.style.SectionStyle;
import io.obrifen.doc.api.impl.node.style.TableCellStyle;
import io.obrifen.doc.api.impl.node.style.TableRowStyle;
import io.obrifen.doc.api.impl.node.style.TableStyle;
import io.obrifen.doc.api.impl.node.style.TextStyle;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

/**
 * A factory to create document node instance recursively. Since the document structure is strict, but also the type
 * hierarchy structure of document nodes of this API with Java, all methods returning nodes have to have generic types,
 * and leads to many unavoidable suppression of unchecked warnings.
 */
public class DefaultDocumentNodeFactory {
    private DefaultDocumentNodeFactory() {
    }

    /**
     * Builds a node, with all of its descendants, from its JSON map form. A map without "type"
     * becomes a TextNode. Otherwise the children are built first, recursively, and the lower-cased
     * type picks the node class, with any unknown type becoming a paragraph. The style for each
     * class comes from DefaultDocumentNodeStyleFactory, and "attributes" is applied last. clone
     * reuses this path through a JSON round trip and copies the server-only attributes, which that
     * form leaves out. The cast helpers turn the built children into the list types the
     * constructors take, and they throw ClassCastException when a child is of the wrong kind.
     */
    public static AbstractDocumentNode<?, ?, ?> create(Map<?, ?> map) {
        AbstractDocumentNode<?, ?, ?> node = null;
        // Read before branching, so text nodes and typed nodes both get their attributes.
        Object attributes = map.get("attributes");

        if (map.get("type") == null) {
            AbstractDocumentNodeStyle style = DefaultDocumentNodeStyleFactory.create(map, TextNode.class);
            node = new TextNode((TextStyle) style, (String) map.get("text"));
        }

        if (node == null) {
            // Children are built depth-first, before their parent; a missing or non-list
            // "children" gives an empty list.
            List<AbstractDocumentNode<?, ?, ?>> children = (map.get("children") instanceof List) ?
                    ((List<Map<?, ?>>) map.get("children")).stream().map(o -> create(o))
                            .collect(Collectors.toList()) : Collections.emptyList();

            // The type is lower-cased, so "TD" and "td" select the same case.
            switch (((String) map.get("type")).toLowerCase()) {
                case "root":
                    node = new RootNode(castToList(children, SectionNode.class));
                    break;
                case "section":
                    AbstractDocumentNodeStyle style = DefaultDocumentNodeStyleFactory.create(map, SectionNode.class);
                    SectionNode section = new SectionNode((SectionStyle) style, castToBlockNodes(children));
                    // Headers and footers are read from the section's own map, after the section
                    // is built.
                    section.setHeadersAndFooters(map);
                    node = section;
                    break;
                case "header":
                    node = new HeaderNode(castToBlockNodes(children));
                    break;
                case "footer":
                    node = new FooterNode(castToBlockNodes(children));
                    break;
                case "table":
                    style = DefaultDocumentNodeStyleFactory.create(map, TableNode.class);
                    node = new TableNode((TableStyle) style, castToList(children, TableRowNode.class));
                    break;
                case "tr":
                    style = DefaultDocumentNodeStyleFactory.create(map, TableRowNode.class);
                    node = new TableRowNode((TableRowStyle) style, castToList(children, TableCellNode.class));
                    break;
                case "td":
                    style = DefaultDocumentNodeStyleFactory.create(map, TableCellNode.class);
                    node = new TableCellNode((TableCellStyle) style, castToBlockNodes(children));
                    break;
                case "page-break":
                    // Only the presence of the key "auto" counts, not its value.
                    node = new PageBreakNode(map.containsKey("auto"));
                    break;
                case "page-number":
                    node = new PageNumberNode();
                    break;
                case "hr":
                    node = new HorizontalRuleNode();
                    break;
                case "component":
                    Object componentAsByteArray = map.get("component");
                    // When the bytes are missing or of another type, null is returned and no
                    // attributes are applied.
                    if (!(componentAsByteArray instanceof byte[])) {
                        return null;
                    }
                    try (ByteArrayInputStream bis = new ByteArrayInputStream((byte[]) componentAsByteArray);
                         ObjectInputStream ois = new ObjectInputStream(bis)) {
                        style = DefaultDocumentNodeStyleFactory.create(map, ComponentNode.class);
                        // The component is restored with Java deserialization; I/O and
                        // class-lookup failures become a UiException.
                        node = new ComponentNode((Component) ois.readObject(), (ComponentStyle) style);
                    } catch (IOException | ClassNotFoundException e) {
                        throw new UiException("Failed to deserialize component", e);
                    }
                    break;
                default:
                    // Any type not listed above, including an unknown one, is built as a
                    // paragraph.
                    style = DefaultDocumentNodeStyleFactory.create(map, ParagraphNode.class);
                    node = new ParagraphNode((ParagraphStyle) style, castToInlineNodes(children));
                    break;
            }
        }

        if (attributes instanceof Map) {
            // Set after construction, so attributes replace the empty map through setAttributes.
            node.setAttributes((Map<Object, Object>) attributes);
        }

        return node;
    }

    public static <N extends AbstractDocumentNode<?, ?, ?>> N clone(N node) {
        // Server-only attributes are JsonIgnore and are not in the JSON form, so they are copied
        // separately into a new map.
        N r = (N) create(ObjectMapperUtil.toJSON(node));
        r.setServerOnlyAttributes(new HashMap<>(node.getServerOnlyAttributes()));
        return r;
    }

    private static <T> List<T> castToList(List<?> list, Class<T> clazz) {
        // clazz.cast checks each element, so a child of the wrong kind fails here with
        // ClassCastException.
        return list.stream().map(clazz::cast).collect(Collectors.toList());
    }

    private static List<BlockNode<?, ?>> castToBlockNodes(List<?> list) {
        // The cast checks only the raw BlockNode class; the generic arguments are not checked at
        // runtime.
        return list.stream().map(o -> (BlockNode<?, ?>) o).collect(Collectors.toList());
    }

    private static List<InlineNode<?>> castToInlineNodes(List<?> list) {
        return list.stream().map(o -> (InlineNode<?>) o).collect(Collectors.toList());
    }
}
