/*
 * Abstract base for inline nodes: it fixes the parent type to a paragraph and the child type to
 * text nodes, and passes style and children straight to the superclass constructors.
 */
package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.DocumentNodeStyle;

import java.util.Collection;

public abstract class InlineNode<S extends DocumentNodeStyle>
		extends AbstractDocumentNode<ParagraphNode, TextNode, S> {
	protected InlineNode() {
		super();
	}

	protected InlineNode(S style) {
		super(style);
	}

	protected InlineNode(Collection<TextNode> children) {
		super(children);
	}

	protected InlineNode(S style, Collection<TextNode> children) {
		super(style, children);
	}
}
