package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.impl.node.TableCellNode;
import io.obrifen.doc.api.impl.node.TableNode;
import io.obrifen.doc.api.impl.node.TableRowNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Represents a view of a table in the document.
 * 
 */
public class TableView extends BlockView<TableNode> {
    protected TableView(TableNode node) {
        super(node);
    }

    /**
     * Gets the number of columns in the table considering the column span of the cells.
     * 
     * @return the number of columns in the table or zero if the table has no rows
     */
    public int getColCount() {
        // Suppose each row occupies the same number of columns
        var firstRow = this.getNode().getChild(0);

        // The width comes from the first row's spans; rows of other widths give a wrong grid.
        return firstRow == null ? 0 : firstRow.getChildren()
                .stream()
                .mapToInt(c -> c.getStyle().getColSpan())
                .sum();
    }

    /**
     * Gets the number of rows in the table.
     * 
     * @return the number of rows in the table
     */
    public int getRowCount() {
        return this.getNode().getChildCount();
    }

    /**
     * Gets all cells of the table as a grid of rows and columns. Positions covered by a merged
     * cell hold views that refer to their merger.
     * 
     * @return the cells of the table
     */
    public List<List<TableCellView>> getCells() {
        var rowCount = getRowCount();
        var colCount = getColCount();
        // A null slot means the position is not yet covered by a cell that spans from above or the
        // left.
        TableCellView[][] cells = new TableCellView[rowCount][colCount];

        for (int r = 0; r < rowCount; r++) {
            var row = this.getNode().getChild(r);
            var cellIterator = row.getChildren().iterator();
            for (int c = 0; c < colCount; c++) {
                if (cells[r][c] == null) {
                    // Cells of a row are taken in order, one for each slot not already filled by a
                    // span.
                    var cell = cellIterator.next();
                    var merger = new TableCellView(r, c, null, cell);

                    for (int rowSpan = 0; rowSpan < cell.getStyle().getRowSpan(); rowSpan++) {
                        for (int colSpan = 0; colSpan < cell.getStyle().getColSpan(); colSpan++) {
                            int mergedRow = r + rowSpan;
                            int mergedCol = c + colSpan;
                            // The top-left position holds the merger view; every other covered
                            // position gets its own view pointing back to it.
                            cells[mergedRow][mergedCol] = (rowSpan == 0 && colSpan == 0) ?
                                    merger :
                                    new TableCellView(mergedRow, mergedCol, merger, cell);
                        }
                    }
                }
            }
        }

        return Arrays.stream(cells)
                .map(Arrays::asList)
                .collect(Collectors.toList());
    }

    public List<List<TableCellView>> getCells(int tRow, int lCol, int bRow, int rCol) {
        var cells = getCells();
        var subCells = new ArrayList<List<TableCellView>>();
        for (int r = tRow; r <= bRow; r++) {
            // Sub-lists are views of the full grid with inclusive bounds; indices outside the grid
            // throw.
            subCells.add(cells.get(r).subList(lCol, rCol + 1));
        }
        return subCells;
    }

    /**
     * Row-major order: left to right within a row, then the next row.
     */
    public List<TableCellView> getZFlattenedCells() {
        return getCells()
                .stream()
                .flatMap(c -> c.stream())
                .collect(Collectors.toList());
    }

    public List<TableCellView> getZFlattenedCells(int tRow, int lCol, int bRow, int rCol) {
        return getCells(tRow, lCol, bRow, rCol)
                .stream()
                .flatMap(c -> c.stream())
                .collect(Collectors.toList());
    }

    /**
     * Column-major order: top to bottom within a column, then the next column.
     */
    public List<TableCellView> getNFlattenedCells() {
        var cells = new ArrayList<TableCellView>();
        var cellsView = getCells();
        for (int c = 0, colSize = getColCount(); c < colSize; c++) {
            for (var r : cellsView) {
                cells.add(r.get(c));
            }
        }
        return cells;
    }

    public List<TableCellView> getNFlattenedCells(int tRow, int lCol, int bRow, int rCol) {
        var cells = new ArrayList<TableCellView>();
        var cellsView = getCells(tRow, lCol, bRow, rCol);
        for (int c = 0, colSize = cellsView.get(0).size(); c < colSize; c++) {
            for (var r : cellsView) {
                cells.add(r.get(c));
            }
        }
        return cells;
    }

    public TableCellView getCell(int row, int col) {
        var cells = getCells();
        // Out-of-range positions give null instead of throwing; the column check uses the first
        // row's width.
        return row >= 0 && row < cells.size() && col >= 0 && col < cells.get(0).size() ?
                cells.get(row).get(col) :
                null;
    }
}
