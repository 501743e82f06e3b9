package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.impl.node.TableCellNode;

/**
 * Represents a view of a table cell in a table.
 * 
 */
public class TableCellView extends ContainerView<TableCellNode> {
    private final int _row;
    private final int _col;
    /**
     * Null for the cell that owns a merged area or an unmerged cell; otherwise the view of the
     * owning cell.
     */
    private final TableCellView _merger;

    /**
     * Creates a new cell view.
     * 
     * @param row    the row index of the cell or the top row index of the merged cell
     * @param col    the column index of the cell or the left column index of the merged cell
     * @param merger the merger cell view
     * @param node   the table cell node
     */
    protected TableCellView(int row, int col, TableCellView merger, TableCellNode node) {
        // The node is the owning cell's node even for covered positions, so position views of one
        // merged cell share it.
        super(node);
        _row = row;
        _col = col;
        _merger = merger;
    }

    /**
     * Gets the row index of the cell or the top row index of the merged cell.
     * 
     * @return the row index of the cell
     */
    public int getRow() {
        return _row;
    }

    /**
     * Gets the column index of the cell or the left column index of the merged cell.
     * 
     * @return the column index of the cell
     */
    public int getCol() {
        return _col;
    }

    /**
     * Gets the merger cell view.
     * 
     * @return the merger cell view
     */
    public TableCellView getMerger() {
        return _merger;
    }
}
