/*
 * Inline page-number placeholder with no text of its own.
 */
package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.DocumentNodeStyle;

import java.util.List;

public class PageNumberNode extends InlineNode<DocumentNodeStyle> {
	static final String TYPE = "page-number";

	@Override
	String getType() {
		return TYPE;
	}

	/**
	 * Hands visitors one empty text child, created anew on each call.
	 */
	@Override
	public List<TextNode> getChildren() {
		return List.of(new TextNode(""));
	}

	@Override
	public <R> R accept(DocumentNodeVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
