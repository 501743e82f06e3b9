package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.impl.model.DefaultDocumentModel;
import io.obrifen.doc.api.impl.node.BlockNode;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.TableCellNode;
import io.obrifen.doc.api.impl.node.TableNode;
import io.obrifen.doc.api.impl.node.TableRowNode;
import io.obrifen.doc.api.impl.node.style.TableCellStyle;
import io.obrifen.doc.api.impl.node.style.TableRowStyle;
import io.obrifen.doc.api.impl.node.style.TableStyle;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.zkoss.zk.ui.UiException;

/**
 * Represents a command that can be executed on a document model to modify a table node.
 * 
 */
public class TableCommand extends BlockCommand<TableNode> {
    protected TableCommand(BiFunction<DocumentModel, Point, List<TableNode>> finder) {
        super(finder);
    }

    protected TableCommand(boolean atSelection, BiFunction<DocumentModel, Point, List<TableNode>> finder) {
        super(atSelection, finder);
    }

    protected TableCommand(Command<TableNode> command) {
        super(command);
    }

    private TableCommand withAction(Consumer<TableNode> consumer) {
        var cmd = new TableCommand(this);
        cmd.addAction(consumer);
        return cmd;
    }

    /**
     * Sets the content of a cell in the table.
     * 
     * @param row     row index of the cell
     * @param col     column index of the cell
     * @param command the command that creates the content of the cell
     * @return a new command that sets the content of the cell in the specified row and column
     */
    public TableCommand cell(int row, int col, BlockCommand<?> command) {
        return withAction(table -> {
            // Positions are grid coordinates; a covered position resolves to its merging cell, so
            // content goes into that cell.
            var cell = new TableView(table).getCell(row, col);
            if (cell == null) {
                throw new NoSuchElementException("No cell found at row " + row + " column " + col);
            }

            var model = table.getModel();
            var nodes = command.execute(model, null);
            nodes.forEach(block -> {
                // Blocks are appended after whatever the cell already holds.
                cell.getNode().addChild(block);
            });
        });
    }

    /**
     * Merges a row span and a column span across a set of cells in the table. The top-left cell is
     * used as the anchor for the merged cell.
     * 
     * @param tRow top-left row index of the cell range to merge
     * @param lCol top-left column index of the cell range to merge
     * @param bRow bottom-right row index of the cell range to merge
     * @param rCol bottom-right column index of the cell range to merge
     * @return a new command that merges a set of cells in the table
     */
    public TableCommand merge(int tRow, int lCol, int bRow, int rCol) {
        return withAction(table -> {
            var cells = new TableView(table).getZFlattenedCells(tRow, lCol, bRow, rCol);
            // Only the first position is checked; other positions outside the table are skipped
            // below.
            if (cells.get(0) == null) {
                throw new UiException("No cell found at row " + tRow + " column " + lCol);
            }

            var topLeftCell = cells.get(0).getNode();
            cells.stream().skip(1).forEach(c -> {
                // Positions already covered by another merger are skipped, so each cell node is
                // moved and removed at most once.
                if (c != null && c.getMerger() == null) {
                    var cell = c.getNode();
                    // A cell holding only one empty paragraph adds no content, so it merges away
                    // without leaving blank lines.
                    if (cell.getChildCount() == 1
                            && Optional.of(cell.getChild(0))
                                    .filter(ParagraphNode.class::isInstance)
                                    .map(ParagraphNode.class::cast)
                                    .map(p -> new ParagraphView(p).getText().isEmpty())
                                    .orElse(false)
                    ) {
                        // skip adding empty paragraph cell node by default
                    } else {
                        for (int i = 0; i < cell.getChildCount(); i++) {
                            var child = cell.getChild(i);
                            topLeftCell.addChild(child);
                            // Moving the child took it out of this cell, so the next one is now at i.
                            i--;
                        }
                    }

                    var row = cell.getParent();
                    // The cell is removed from its row; the spans set below make the top-left cell
                    // cover its place.
                    row.removeChild(cell);
                }
            });

            var topLeftStyle = topLeftCell.getStyle();
            // Spans come from the given bounds; for example rows 1 to 2 and columns 0 to 2 give
            // row span 2 and column span 3.
            topLeftCell.setStyle(
                    topLeftStyle
                            .withRowSpan(bRow - tRow + 1)
                            .withColSpan(rCol - lCol + 1)
            );
        });
    }

    /**
     * Unmerges the merged cells that cover a position of the range. Each merged cell keeps its
     * content in its top-left cell, and empty cells are added for the rest of its span.
     * 
     * @param tRow top-left row index of the cell range to unmerge
     * @param lCol top-left column index of the cell range to unmerge
     * @param bRow bottom-right row index of the cell range to unmerge
     * @param rCol bottom-right column index of the cell range to unmerge
     * @return a new command that unmerges cells in the table
     */
    public TableCommand unmerge(int tRow, int lCol, int bRow, int rCol) {
        return withAction(table -> {
            // The grid is read once before any change; later inserts do not update it, which is
            // why mergers are taken last first.
            var cellsView = new TableView(table).getCells();
            // The cell nodes that cover a position of the range
            var rangeNodes = new TableView(table).getZFlattenedCells(tRow, lCol, bRow, rCol).stream()
                    .map(TableCellView::getNode)
                    .collect(Collectors.toSet());
            // Get the merger cells of the range, processed from the last one so earlier indices
            // stay valid
            var mergers = cellsView.stream()
                    .flatMap(c -> c.stream())
                    .filter(cell -> cell != null && cell.getMerger() == null && rangeNodes.contains(cell.getNode()))
                    .collect(Collectors.toList());
            Collections.reverse(mergers);

            for (var m : mergers) {
                var mr = m.getRow();
                var mc = m.getCol();

                var merger = m.getNode();
                var mRowSpan = merger.getStyle().getRowSpan();
                var mColSpan = merger.getStyle().getColSpan();

                // Spans are read before being reset so the loops below know how many empty cells
                // to add.
                merger.setStyle(merger.getStyle().withRowSpan(1).withColSpan(1));

                var style = merger.getStyle();

                for (int r = mr; r < mr + mRowSpan; r++) {
                    var prevCellNode = r == mr ? merger : null;
                    // For rows below the top one, the new cells go after the nearest owning cell
                    // to the left; with none, they go at the start of the row.
                    for (int c = mc - 1; prevCellNode == null && c >= 0; c--) {
                        var cell = cellsView.get(r).get(c);
                        if (cell != null && cell.getMerger() == null) {
                            prevCellNode = cell.getNode();
                        }
                    }

                    var rowNode = table.getChild(r);
                    for (int c = mc; c < mc + mColSpan; c++) {
                        if (r != mr || c != mc) {
                            var newCellNode = new TableCellNode(style, List.of(new ParagraphNode("")));
                            // Each insert goes right after the same anchor, which keeps the empty
                            // cells of one row together; all of them share the unmerged style.
                            rowNode.addChild(
                                    prevCellNode == null ? 0 : rowNode.getChildIndex(prevCellNode) + 1,
                                    newCellNode
                            );
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the style of the table.
     * 
     * @param mapper the style mapper to apply
     * @return a new command that sets the style of the table
     */
    public TableCommand style(UnaryOperator<TableStyle> mapper) {
        return withAction(table -> {
            table.setStyle(mapper.apply(table.getStyle()));
        });
    }

    /**
     * Sets a style of table rows with row index range {tRow, bRow}.
     * 
     * @param tRow   top row index of the range to set
     * @param bRow   bottom row index of the range to set
     * @param mapper the style mapper to apply
     * @return a new command that sets a style of rows with row index range {tRow, bRow}
     */
    public TableCommand style(int tRow, int bRow, UnaryOperator<TableRowStyle> mapper) {
        return withAction(table -> {

            // The bottom index is clamped to the last row, so a range past the end styles only the
            // rows that exist.
            for (int row = tRow, max = Math.min(bRow, table.getChildCount() - 1); row <= max; row++) {
                var child = table.getChild(row);
                child.setStyle(mapper.apply(child.getStyle()));
            }

        });
    }

    /**
     * Sets a style of a range of cells in the table.
     * 
     * @param tRow   top row index of the cell range
     * @param lCol   left column index of the cell range
     * @param bRow   bottom row index of the cell range
     * @param rCol   right column index of the cell range
     * @param mapper the style mapper to apply
     * @return a new command that sets the style of the cells in the specified range
     */
    public TableCommand style(int tRow, int lCol, int bRow, int rCol, UnaryOperator<TableCellStyle> mapper) {
        return withAction(table -> {
            // Covered positions of a merged cell map to the same node, so that node's mapper may
            // run more than once.
            new TableView(table).getZFlattenedCells(tRow, lCol, bRow, rCol).stream()
                    .filter(Objects::nonNull)
                    .map(View::getNode)
                    .forEach(cell -> cell.setStyle(mapper.apply(cell.getStyle())));
        });
    }

    /**
     * Adds an attribute to the table.
     * 
     * @param key   the key of the attribute
     * @param value the value of the attribute
     * @return a new command that adds the attribute to the table
     */
    public TableCommand attr(Object key, Object value) {
        return withAction(table -> {
            table.addAttribute(key, value);
        });
    }

    /**
     * Removes an attribute from the table.
     * 
     * @param key the key of the attribute
     * @return a new command that removes the attribute from the table
     */
    public TableCommand removeAttr(Object key) {
        return withAction(table -> {
            table.removeAttribute(key);
        });
    }

}
