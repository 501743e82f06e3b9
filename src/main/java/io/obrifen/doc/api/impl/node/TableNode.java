/*
 * Table block whose children are rows; with no style given it uses a TableStyle from an empty
 * builder.
 */
package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.impl.node.style.TableStyle;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class TableNode extends BlockNode<TableRowNode, TableStyle> {
	static final String TYPE = "table";

	public TableNode() {
		this(new TableStyle.Builder().build());
	}

	public TableNode(TableStyle style) {
		super(style);
	}

	public TableNode(Collection<TableRowNode> children) {
		this(new TableStyle.Builder().build(), children);
	}

	public TableNode(TableStyle style, Collection<TableRowNode> children) {
		super(style, children);
	}

	/**
	 * Builds one row per outer entry and one cell per string, each cell holding one paragraph of
	 * that text; {{"a","b"},{"c"}} gives two rows with two and one cells, as nothing pads short
	 * rows.
	 */
	public TableNode(String[][] data) {
		this(Arrays.stream(data)
				.map(rowData ->
						new TableRowNode(Arrays.stream(rowData)
								.map(cellData -> new TableCellNode(List.of(new ParagraphNode(cellData))))
								.collect(Collectors.toList())
						)
				).collect(Collectors.toList())
		);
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
