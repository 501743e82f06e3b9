/*
 * Header container of block nodes, owned by a section under one page type; that page type is not
 * stored here but looked up from the parent section.
 */
package io.obrifen.doc.api.impl.node;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentNodeStyle;

import java.util.Collection;
import java.util.Optional;

public class HeaderNode extends ContainerNode<SectionNode, DocumentNodeStyle> {
	static final String TYPE = "header";

	public HeaderNode() {
		super();
	}

	public HeaderNode(Collection<BlockNode<?, ?>> children) {
		super(children);
	}

	@Override
	String getType() {
		return TYPE;
	}

	/**
	 * Written as a JSON property; null while detached, or when no header slot of the parent holds
	 * this exact instance.
	 */
	@JsonProperty
	private PageType getPageType() {
		return Optional.ofNullable(getParent())
				.map(section -> section.getPageType(this))
				.orElse(null);
	}

	@Override
	public <R> R accept(DocumentNodeVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
