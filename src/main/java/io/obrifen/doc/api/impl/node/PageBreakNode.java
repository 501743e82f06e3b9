/*
 * Page-break block that refuses children: adding or removing one throws a UiException.
 */
package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.DocumentNodeStyle;

import org.zkoss.zk.ui.UiException;

public class PageBreakNode extends BlockNode<AbstractDocumentNode<?, ?, ?>, DocumentNodeStyle> {
	static final String TYPE = "page-break";

	public PageBreakNode() {
		this(false);
	}

	/**
	 * Only an automatic break records the auto attribute; the public constructor passes false, so
	 * manual breaks carry no attribute.
	 */
	PageBreakNode(boolean auto) {
		if (auto) {
			addAttribute("auto", true);
		}
	}

	@Override
	String getType() {
		return TYPE;
	}

	@Override
	public void addChild(int index, AbstractDocumentNode<?, ?, ?> child) {
		throw new UiException("PageBreakNode cannot have children.");
	}

	@Override
	public void removeChild(AbstractDocumentNode<?, ?, ?> child) {
		throw new UiException("PageBreakNode cannot have children.");
	}

	@Override
	public <R> R accept(DocumentNodeVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
