/*
 * Wraps a ZK component as an inline node. The component is placed inside its own Div container,
 * and the JSON form holds the component as Java-serialized bytes together with the container's
 * UUID, which DefaultDocumentNodeFactory reads back. The node always holds one empty TextNode
 * child, added in the constructor, and refuses any later add or remove. When its text wrap leaves
 * INLINE or BREAK_TEXT, the style change is followed, in the same batch, by moving the node to
 * just after the paragraph's leading component nodes.
 */
package io.obrifen.doc.api.impl.node;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.impl.node.style.ComponentStyle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.zkoss.zhtml.Div;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

/**
 * <p>Represents a component embedded in a paragraph.
 */
public class ComponentNode extends InlineNode<ComponentStyle> {
    public static final char PLACEHOLDER = '\ue000';
    static final String TYPE = "component";
    private final Component _component;
    /**
     * Parent of the component; its UUID is written to the JSON form as "containerUuid".
     */
    private final Div _container = new Div();
    private boolean _inConstructor;

    public ComponentNode(Component component) {
        this(component, ComponentStyle.DEFAULT);
    }

    public ComponentNode(Component component, ComponentStyle style) {
        super(style);
        _component = component;
        _component.setParent(_container);
        _inConstructor = true;
        // The flag lets the overriding addChild accept this one child and refuse all later ones.
        addChild(new TextNode(""));
        _inConstructor = false;
    }

    @Override
    String getType() {
        return TYPE;
    }

    @JsonIgnore
    public Component getComponent() {
        return _component;
    }

    @JsonProperty("component")
    private byte[] componentAsByteArray() {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(_component);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new UiException("Failed to serialize component: " + _component, e);
        }
    }

    @JsonIgnore
    public Div getContainer() {
        return _container;
    }

    @JsonProperty("containerUuid")
    private String getContainerUuid() {
        return _container.getUuid();
    }

    @Override
    public void addChild(int index, TextNode child) {
        if (_inConstructor) { // the only one allowed call
            super.addChild(index, child);
        } else {
            throw new UnsupportedOperationException("Cannot add child to ComponentNode");
        }
    }

    @Override
    public void removeChild(TextNode child) {
        throw new UnsupportedOperationException("Cannot remove child from ComponentNode");
    }

    @Override
    public void setStyle(ComponentStyle style) {
        // A missing style counts as having no original wrap.
        ComponentStyle.TextWrap oriWrap = getStyle() == null ? null : getStyle().getTextWrap();
        ComponentStyle.TextWrap newWrap = style.getTextWrap();
        // The move happens only when the old wrap was INLINE or BREAK_TEXT and the new wrap is
        // neither.
        if ((ComponentStyle.TextWrap.INLINE.equals(oriWrap) || ComponentStyle.TextWrap.BREAK_TEXT.equals(oriWrap))
                && !ComponentStyle.TextWrap.INLINE.equals(newWrap) && !ComponentStyle.TextWrap.BREAK_TEXT.equals(newWrap)) {
            Runnable r = () -> {
                super.setStyle(style);
                // move right after the leading component nodes of the paragraph
                int index = 0;
                // In a paragraph [comp, comp, text, this], the scan stops at index 2, and the node
                // is moved there.
                while (getParent().getChild(index) instanceof ComponentNode) {
                    ++index;
                }
                getParent().addChild(index, this);
            };

            DocumentModel model = getModel();
            if (model == null) {
                r.run();
            } else {
                model.runBatch(r);
            }
        } else {
            super.setStyle(style);
        }
    }

    @Override
    public <R> R accept(DocumentNodeVisitor<R> visitor) {
        return visitor.visit(this);
    }
}
