/*
 * Table cell container of blocks whose parent is a row; constructors given no style use a
 * TableCellStyle from an empty builder.
 */
package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.impl.node.style.TableCellStyle;

import java.util.Collection;

public class TableCellNode extends ContainerNode<TableRowNode, TableCellStyle> {
	static final String TYPE = "td";

	public TableCellNode() {
		this(new TableCellStyle.Builder().build());
	}

	public TableCellNode(TableCellStyle style) {
		super(style);
	}

	public TableCellNode(Collection<BlockNode<?, ?>> children) {
		this(new TableCellStyle.Builder().build(), children);
	}

	public TableCellNode(TableCellStyle style, Collection<BlockNode<?, ?>> children) {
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
