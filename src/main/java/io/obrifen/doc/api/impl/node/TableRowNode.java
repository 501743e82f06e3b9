/*
 * Table row whose parent is a table and whose children are cells; it uses a TableRowStyle from an
 * empty builder when none is given.
 */
package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.impl.node.style.TableRowStyle;

import java.util.Collection;

public class TableRowNode extends AbstractDocumentNode<TableNode, TableCellNode, TableRowStyle> {
	static final String TYPE = "tr";

	public TableRowNode() {
		this(new TableRowStyle.Builder().build());
	}

	public TableRowNode(TableRowStyle style) {
		super(style);
	}

	/**
	 * Builds the default style inline and calls super directly rather than chaining through the
	 * other constructors.
	 */
	public TableRowNode(Collection<TableCellNode> children) {
		super(new TableRowStyle.Builder().build(), children);
	}

	public TableRowNode(TableRowStyle style, Collection<TableCellNode> children) {
		super(style, children);
	}

	@Override
	String getType() {
		return TYPE;
	}

	@Override
	public <R> R accept(DocumentNodeVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
