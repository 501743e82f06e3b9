package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.DocumentSelectableModel;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.impl.node.BlockNode;
import io.obrifen.doc.api.impl.node.ComponentNode;
import io.obrifen.doc.api.impl.node.ContainerNode;
import io.obrifen.doc.api.impl.node.DefaultDocumentNodeFactory;
import io.obrifen.doc.api.impl.node.DefaultDocumentRange;
import io.obrifen.doc.api.impl.node.DocumentNodeLazyIterator;
import io.obrifen.doc.api.impl.node.InlineNode;
import io.obrifen.doc.api.impl.node.PageBreakNode;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.RootNode;
import io.obrifen.doc.api.impl.node.SectionNode;
import io.obrifen.doc.api.impl.node.TableNode;
import io.obrifen.doc.api.impl.node.TextNode;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

/**
 * The commands that can add, move, or remove document nodes, depending on the positions of
 * selections and finders.
 *
 * @see Command
 * @see View
 */
public class Commands {

  private Commands() {
  }

  /**
   * Inserts an inline node at a point and returns it as a one-element list. A null point leaves
   * the node detached. A negative offset means the path names a child slot of a container rather
   * than a text position.
   */
  private static <T extends InlineNode<?>> List<T> insertInline(T inline, DocumentModel model,
      Point point) {
    // Without a point there is nowhere to attach, so the caller gets the new node unattached.
    if (point == null) {
      return List.of(inline);
    }

    // A negative offset marks a block slot: the last path index is where the new child goes in the
    // parent container.
    if (point.getOffset() < 0) {
      Path path = point.getPath();
      DocumentNode<?, ?, ?> parent = model.getNode(path.getParent());
      if (!(parent instanceof ContainerNode)) {
        throw new UiException("The parent at " + path.getParent() + " is not a container");
      }

      // The inline is wrapped in a new paragraph between two empty text nodes, so there is always
      // a text node on either side for a caret to sit in.
      ParagraphNode paragraph = new ParagraphNode(
          List.of(new TextNode(""), inline, new TextNode("")));
      ((ContainerNode<?, ?>) parent).addChild(path.getLastIndex(), paragraph);
      return List.of(inline);
    }

    // Past this point the path must name a TextNode whose parent is a paragraph, or the cast
    // fails.
    TextNode text = (TextNode) model.getNode(point.getPath());
    ParagraphNode paragraph = text.getParent();
    int textIdx = paragraph.getChildIndex(text);

    // The split happens only strictly inside the text. At offset 0 or at the end, the existing
    // text node already borders the insertion point. For "hello" at offset 2, the split gives "he"
    // and "llo", and "llo" stays at textIdx + 1.
    if (point.getOffset() > 0 && point.getOffset() < text.getText().length()) {
      paragraph.splitChildToPreviousChild(textIdx, point.getOffset());
    }

    // At offset 0 the inline goes before the text node. Otherwise it goes after index textIdx,
    // which after a split holds the leading part of the text.
    paragraph.addChild(point.getOffset() == 0 ? textIdx : textIdx + 1, inline);
    return List.of(inline);
  }

  /**
   * Inserts a block at a point and returns it as a one-element list. Inside text, the paragraph is
   * split so the block can sit between the two halves at container level.
   */
  private static <T extends BlockNode<?, ?>> List<T> insertBlock(T block, DocumentModel model,
      Point point) {
    if (point == null) {
      return List.of(block);
    }

    // A negative offset means the path is a container child slot, so the block is added there
    // directly.
    if (point.getOffset() < 0) {
      Path path = point.getPath();
      DocumentNode<?, ?, ?> parent = model.getNode(path.getParent());
      if (!(parent instanceof ContainerNode)) {
        throw new UiException("The parent at " + path.getParent() + " is not a container");
      }
      ((ContainerNode<?, ?>) parent).addChild(path.getLastIndex(), block);
      return List.of(block);
    }

    TextNode text = (TextNode) model.getNode(point.getPath());
    ParagraphNode paragraph = text.getParent();
    int textIdx = paragraph.getChildIndex(text);
    // This assumes the paragraph's parent is a container. The paragraph index is read before any
    // split changes the sibling indices.
    ContainerNode<?, ?> container = (ContainerNode<?, ?>) paragraph.getParent();
    int paragraphIdx = container.getChildIndex(paragraph);

    // At offset 0 nothing is split and the block goes before the paragraph. Any positive offset,
    // including the end of the text, splits the paragraph after the text node at textIdx.
    if (point.getOffset() > 0) {
      if (point.getOffset() < text.getText().length()) {
        paragraph.splitChildToPreviousChild(textIdx, point.getOffset());
      }
      // After the text split, children 0..textIdx hold the leading part. Splitting the paragraph
      // at textIdx + 1 therefore moves that part into a preceding paragraph.
      container.splitChildToPreviousChild(paragraphIdx, textIdx + 1);
    }

    // This is the same index rule as for inlines: before the paragraph at offset 0, otherwise
    // after the leading half at paragraphIdx.
    container.addChild(point.getOffset() == 0 ? paragraphIdx : paragraphIdx + 1, block);
    return List.of(block);
  }

  /**
   * Adds the block into the sibling's parent, directly before or after the sibling. The supplier
   * is called once, when the command runs.
   */
  private static <T extends BlockNode<?, ?>> List<T> insertSiblingBlock(T block,
      Supplier<BlockView<?>> supplier, boolean beforeBegin) {
    BlockNode<?, ?> sibling = supplier.get().getNode();
    ContainerNode<?, ?> container = sibling.getParent();
    int index = container.getChildIndex(sibling);
    container.addChild(beforeBegin ? index : index + 1, block);
    return List.of(block);
  }

  /**
   * Adds the block as the first or last child of the container that the supplier resolves to.
   */
  private static <T extends BlockNode<?, ?>> List<T> insertChildBlock(T block,
      Supplier<ContainerView<?>> supplier, boolean afterBegin) {
    ContainerNode<?, ?> container = supplier.get().getNode();
    container.addChild(afterBegin ? 0 : container.getChildCount(), block);
    return List.of(block);
  }

  /**
   * Returns a command that does what has been specified at the paragraph position.
   * <p>
   * The paragraph position is found with the giver node finder.
   */
  public static ParagraphCommand findParagraph(Supplier<ParagraphView> supplier) {
    // The point is ignored. The target comes only from the supplier, evaluated when the command
    // runs.
    return new ParagraphCommand(
        (model, unused) -> List.of((ParagraphNode) supplier.get().getNode()));
  }

  /**
   * Returns a command that does what has been specified at the paragraph positions.
   * <p>
   * The paragraph positions are found with the giver node finder.
   */
  public static ParagraphCommand findParagraphs(Supplier<Stream<ParagraphView>> supplier) {
    return new ParagraphCommand(
        (model, unused) -> supplier.get().map(View::getNode).collect(Collectors.toList()));
  }

  //-- paragraph --//
  /**
   * Returns a command that will insert a paragraph at the selection.
   *
   * @param text the paragraph text.
   * @see ParagraphCommand
   */
  public static ParagraphCommand paragraph(String text) {
    return new ParagraphCommand(true,
        (model, point) -> insertBlock(new ParagraphNode(text), model, point));
  }

  /**
   * Returns a command that will insert a paragraph before the position specified by the given node
   * finder.
   *
   * @param text the paragraph text.
   */
  public static ParagraphCommand paragraphBeforeBegin(Supplier<BlockView<?>> supplier,
      String text) {
    return new ParagraphCommand((model, unused) ->
        insertSiblingBlock(new ParagraphNode(text), supplier, true)
    );
  }

  /**
   * Returns a command that will insert a paragraph after the beginning of the position specified
   * by the given node finder.
   *
   * @param text the paragraph text.
   */
  public static ParagraphCommand paragraphAfterBegin(Supplier<ContainerView<?>> supplier,
      String text) {
    return new ParagraphCommand((model, unused) ->
        insertChildBlock(new ParagraphNode(text), supplier, true)
    );
  }

  /**
   * Returns a command that will insert a paragraph before the end of the position specified by the
   * given node finder.
   *
   * @param text the paragraph text.
   */
  public static ParagraphCommand paragraphBeforeEnd(Supplier<ContainerView<?>> supplier,
      String text) {
    return new ParagraphCommand((model, unused) ->
        insertChildBlock(new ParagraphNode(text), supplier, false)
    );
  }

  /**
   * Returns a command that will insert a paragraph after the end of the position specified by the
   * given node finder.
   *
   * @param text the paragraph text.
   */
  public static ParagraphCommand paragraphAfterEnd(Supplier<BlockView<?>> supplier, String text) {
    return new ParagraphCommand((model, unused) ->
        insertSiblingBlock(new ParagraphNode(text), supplier, false)
    );
  }

  //-- component --//
  /**
   * Returns a command that does what has been specified at the component position.
   * <p>
   * The component position is found with the giver node finder.
   */
  public static ComponentCommand findComponent(Supplier<ComponentView> supplier) {
    return new ComponentCommand((model, unused) -> List.of((ComponentNode) supplier.get().getNode())
    );
  }

  /**
   * Returns a command that does what has been specified at the component positions.
   * <p>
   * The component positions are found with the giver node finder.
   */
  public static ComponentCommand findComponents(Supplier<Stream<ComponentView>> supplier) {
    return new ComponentCommand(
        (model, unused) -> supplier.get().map(View::getNode).collect(Collectors.toList()));
  }

  /**
   * Returns a command that will insert a component at the selection.
   *
   * @param component the component
   */
  public static ComponentCommand component(Component component) {
    return new ComponentCommand(true,
        (model, point) -> insertInline(new ComponentNode(component), model, point)
    );
  }

  /**
   * Returns a command that will insert the given text at the selection.
   */
  public static Command<TextNode> text(String text) {
    return new Command<>(true, (model, point) -> {
      if (point == null) {
        return List.of(new TextNode(text));
      }

      if (point.getOffset() < 0) {
        Path path = point.getPath();
        DocumentNode<?, ?, ?> parent = model.getNode(path.getParent());
        if (!(parent instanceof ContainerNode)) {
          throw new UiException("The parent at " + path.getParent() + " is not a container");
        }
        TextNode textNode = new TextNode(text);
        ParagraphNode paragraph = new ParagraphNode(List.of(textNode));
        ((ContainerNode<?, ?>) parent).addChild(path.getLastIndex(), paragraph);
        return List.of(textNode);
      }

      TextNode textNode = (TextNode) model.getNode(point.getPath());
      textNode.addText(point.getOffset(), text);
      if (model instanceof DocumentSelectableModel) {
        DocumentSelectableModel selectableModel = (DocumentSelectableModel) model;
        int offset = point.getOffset() + text.length();
        selectableModel.setSelection(
            new DefaultDocumentRange(textNode, offset, textNode, offset));
      }
      return List.of(textNode);
    });
  }

  //-- table --//
  /**
   * Returns a command that does what has been specified on the table.
   */
  public static TableCommand findTable(Supplier<TableView> supplier) {
    return new TableCommand((model, unused) -> List.of((TableNode) supplier.get().getNode()));
  }

  /**
   * Returns a command that does what has been specified on the tables.
   */
  public static TableCommand findTables(Supplier<Stream<TableView>> supplier) {
    return new TableCommand(
        (model, unused) -> supplier.get().map(View::getNode).collect(Collectors.toList()));
  }

  /**
   * Builds a numRows by numCols grid of empty strings, never nulls. For example, 2 by 3 gives two
   * rows of three "" cells.
   */
  private static String[][] newStringArr(int numRows, int numCols) {
    String[][] arr = new String[numRows][numCols];
    for (String[] row : arr) {
      Arrays.fill(row, "");
    }
    return arr;
  }

  /**
   * Returns a command that will insert an empty table of the given size at the selection.
   *
   * @param numRows number of rows
   * @param numCols number of columns
   * @see TableCommand
   */
  public static TableCommand table(int numRows, int numCols) {
    return table(newStringArr(numRows, numCols));
  }

  /**
   * Returns a command that will insert the given table text data at the selection.
   *
   * @param data the data for the table text.
   * @see TableCommand
   */
  public static TableCommand table(String[][] data) {
    return new TableCommand(true,
        (model, point) -> insertBlock(new TableNode(data), model, point));
  }

  /**
   * Returns a command that will insert a table before the position specified by the given node
   * finder.
   *
   * @param numRows number of rows
   * @param numCols number of columns
   */
  public static TableCommand tableBeforeBegin(Supplier<BlockView<?>> supplier,
      int numRows, int numCols) {
    return tableBeforeBegin(supplier, newStringArr(numRows, numCols));
  }

  /**
   * Returns a command that will insert a table before the position specified by the given node
   * finder.
   *
   * @param data the data for the table text.
   */
  public static TableCommand tableBeforeBegin(Supplier<BlockView<?>> supplier,
      String[][] data) {
    return new TableCommand((model, unused) ->
        insertSiblingBlock(new TableNode(data), supplier, true)
    );
  }

  /**
   * Returns a command that will insert a table after the beginning of the position specified by
   * the given node finder.
   * @param numRows number of rows
   * @param numCols number of columns
   */
  public static TableCommand tableAfterBegin(Supplier<ContainerView<?>> supplier,
      int numRows, int numCols) {
    return tableAfterBegin(supplier, newStringArr(numRows, numCols));
  }

  /**
   * Returns a command that will insert a table after the beginning of the position specified by
   * the given node finder.
   *
   * @param data the data for the table text.
   */
  public static TableCommand tableAfterBegin(Supplier<ContainerView<?>> supplier,
      String[][] data) {
    return new TableCommand((model, unused) ->
        insertChildBlock(new TableNode(data), supplier, true)
    );
  }

  /**
   * Returns a command that will insert a table before the end of the position specified by the
   * given node finder.
   * @param numRows number of rows
   * @param numCols number of columns
   */
  public static TableCommand tableBeforeEnd(Supplier<ContainerView<?>> target,
      int numRows, int numCols) {
    return tableBeforeEnd(target, newStringArr(numRows, numCols));
  }

  /**
   * Returns a command that will insert a table before the end of the position specified by the
   * given node finder.
   *
   * @param data the data for the table text.
   */
  public static TableCommand tableBeforeEnd(Supplier<ContainerView<?>> target,
      String[][] data) {
    return new TableCommand((model, unused) ->
        insertChildBlock(new TableNode(data), target, false)
    );
  }

  /**
   * Returns a command that will insert a table after the end of the position specified by the given
   * node finder.
   * @param numRows number of rows
   * @param numCols number of columns
   */
  public static TableCommand tableAfterEnd(Supplier<BlockView<?>> target,
      int numRows, int numCols) {
    return tableAfterEnd(target, newStringArr(numRows, numCols));
  }

  /**
   * Returns a command that will insert a table after the end of the position specified by the given
   * node finder.
   *
   * @param data the data for the table text.
   */
  public static TableCommand tableAfterEnd(Supplier<BlockView<?>> target, String[][] data) {
    return new TableCommand((model, unused) ->
        insertSiblingBlock(new TableNode(data), target, false)
    );
  }

  //-- page-break --//
  private static List<PageBreakNode> insertPageBreakWithinTable(DocumentModel model,
      Path path) {
    PageBreakNode node = new PageBreakNode();
    int[] relativePath = path.getRelativePath();
    // A path needs at least a block index and a row index to point inside a table.
    if (relativePath.length < 2) {
      return null;
    }

    Path blockPath = Path.of(path.getSectionIndex(), relativePath[0]);
    BlockNode<?, ?> block = (BlockNode<?, ?>) model.getNode(blockPath);

    if (block instanceof TableNode) {
      TableNode table = (TableNode) block;
      ContainerNode<?, ?> section = (ContainerNode<?, ?>) table.getParent();
      int tableIdx = section.getChildIndex(table);
      TableView tableView = new TableView(table);
      int rowIdx = relativePath[1];
      int lastColIdx = tableView.getColCount() - 1;
      // split point is the first row (among given range) on zflattened cells
      int splitRowIdx = tableView.getZFlattenedCells(rowIdx, 0, rowIdx, lastColIdx).stream()
          .mapToInt(c -> c.getMerger() == null ? c.getRow() : c.getMerger().getRow())
          .min()
          .orElse(rowIdx);

      // Splitting at row 0 would leave an empty leading table, so the break goes before the whole
      // table instead.
      if (splitRowIdx == 0) {
        section.addChild(tableIdx, node);
        return List.of(node);
      }

      // The rows above splitRowIdx move into a new table at tableIdx. The break then goes at
      // tableIdx + 1, between the two halves.
      section.splitChildToPreviousChild(tableIdx, splitRowIdx);
      section.addChild(tableIdx + 1, node);
      return List.of(node);
    }
    return null;
  }

  /**
   * Returns a command that will insert a page break at the selection.
   *
   * @see Command
   */
  public static Command<PageBreakNode> pageBreak() {
    // The point is dereferenced without a null check, so this command needs a selection when it
    // runs.
    return new Command<>(true,
        (model, point) -> Optional.ofNullable(
                insertPageBreakWithinTable(model, point.getPath()))
            .orElseGet(() -> insertBlock(new PageBreakNode(), model, point))
    );
  }

  /**
   * Returns a command that will insert a page break before the position specified by the given node
   * finder.
   */
  public static Command<PageBreakNode> pageBreakBeforeBegin(Supplier<BlockView<?>> supplier) {
    return new Command<>((model, unused) -> {
      Path path = model.getPath(supplier.get().getNode());
      return Optional.ofNullable(insertPageBreakWithinTable(model, path))
          .orElseGet(() ->
              insertSiblingBlock(new PageBreakNode(), supplier, true));
    });
  }

  /**
   * Returns a command that will insert a page break after the beginning of the position specified
   * by the given node finder.
   */
  public static Command<PageBreakNode> pageBreakAfterBegin(Supplier<ContainerView<?>> supplier) {
    return new Command<>((model, unused) -> {
      // The path of the container's first child slot is used, so the table test applies to
      // whatever sits there.
      Path path = model.getPath(supplier.get().getNode()).getChild(0);
      return Optional.ofNullable(insertPageBreakWithinTable(model, path))
          .orElseGet(() ->
              insertChildBlock(new PageBreakNode(), supplier, true));
    });
  }

  /**
   * Returns a command that will insert a page break before the end of the position specified by the
   * given node finder.
   */
  public static Command<PageBreakNode> pageBreakBeforeEnd(Supplier<ContainerView<?>> supplier) {
    return new Command<>((model, unused) -> {
      ContainerNode<?, ?> container = supplier.get().getNode();
      // The path is the slot one past the last child, the same position that insertChildBlock
      // appends to.
      Path path =
          model.getPath(container).getChild(container.getChildCount());
      return Optional.ofNullable(insertPageBreakWithinTable(model, path))
          .orElseGet(() ->
              insertChildBlock(new PageBreakNode(), supplier, false));
    });
  }

  /**
   * Returns a command that will insert a page break after the end of the position specified by the
   * given node finder.
   */
  public static Command<PageBreakNode> pageBreakAfterEnd(Supplier<BlockView<?>> supplier) {
    return new Command<>((model, unused) -> {
      // The path of the slot after the block is used for the table check. The fallback still
      // inserts as the block's next sibling.
      Path path = model.getPath(supplier.get().getNode()).getNextSibling();
      return Optional.ofNullable(insertPageBreakWithinTable(model, path))
          .orElseGet(() ->
              insertSiblingBlock(new PageBreakNode(), supplier, false));
    });
  }

  //-- section --//
  /**
   * Returns a command that does what has been specified at the section position.
   * <p>
   * The section position is found with the giver node finder.
   */
  public static SectionCommand findSection(Supplier<SectionView> supplier) {
    return new SectionCommand(
        (model, unused) -> List.of((SectionNode) supplier.get().getNode()));
  }

  /**
   * Returns a command that does what has been specified at the section positions.
   * <p>
   * The section positions are found with the giver node finder.
   */
  public static SectionCommand findSections(Supplier<Stream<SectionView>> supplier) {
    return new SectionCommand(
        (model, unused) -> supplier.get().map(View::getNode).collect(Collectors.toList()));
  }

  /**
   * Splits the section at a text point so that everything before the point forms a new preceding
   * section. The paragraph must sit directly in a SectionNode.
   */
  private static List<SectionNode> insertSectionBreak(DocumentModel model,
      Point point) {
    TextNode text = (TextNode) model.getNode(point.getPath());
    ParagraphNode paragraph = text.getParent();
    int textIdx = paragraph.getChildIndex(text);
    SectionNode section = (SectionNode) paragraph.getParent();
    int paragraphIdx = section.getChildIndex(paragraph);

    // The index of the first child after the point
    int splitIdx = point.getOffset() > 0 ? textIdx + 1 : textIdx;
    // A mid-text split first cuts the text node, so the part after the point is at splitIdx.
    if (point.getOffset() > 0 && point.getOffset() < text.getText().length()) {
      paragraph.splitChildToPreviousChild(textIdx, point.getOffset());
    }
    // Unless the point is at the paragraph's start or end, the children before it move into their
    // own paragraph, at paragraphIdx, and the original paragraph continues at paragraphIdx + 1.
    if (splitIdx > 0 && splitIdx < paragraph.getChildCount()) {
      section.splitChildToPreviousChild(paragraphIdx, splitIdx);
    }

    // At the very start of the paragraph the section is split before it. Otherwise it is split
    // after paragraphIdx, so the leading part goes to the new section.
    RootNode root = section.getParent();
    root.splitChildToPreviousChild(root.getChildIndex(section),
        splitIdx == 0 ? paragraphIdx : paragraphIdx + 1);
    return List.of(section);
  }

  /**
   * Splits the parent section at the slot named by the path's last index. The parent must be a
   * section.
   */
  private static List<SectionNode> insertSectionBreak(DocumentModel model, Path path) {
    DocumentNode<?, ?, ?> parent = model.getNode(path.getParent());
    if (!(parent instanceof SectionNode)) {
      throw new UiException("The parent at " + path.getParent() + " is not a section");
    }
    SectionNode section = (SectionNode) parent;
    RootNode root = section.getParent();
    int sectionIdx = root.getChildIndex(section);
    root.splitChildToPreviousChild(sectionIdx, path.getLastIndex());
    return List.of(section);
  }

  /**
   * This is the section-break counterpart of the page-break table split. It returns null when the
   * path is not inside a table row.
   */
  private static List<SectionNode> insertSectionBreakWithinTable(DocumentModel model, Path path) {
    int[] relativePath = path.getRelativePath();
    if (relativePath.length < 2) {
      return null;
    }

    Path blockPath = Path.of(path.getSectionIndex(), relativePath[0]);
    BlockNode<?, ?> block = (BlockNode<?, ?>) model.getNode(blockPath);

    if (block instanceof TableNode) {
      TableNode table = (TableNode) block;
      TableView tableView = new TableView(table);
      int rowIdx = relativePath[1];
      int lastColIdx = tableView.getColCount() - 1;
      // split point is the first row (among given range) on zflattened cells
      int splitRowIdx = tableView.getZFlattenedCells(rowIdx, 0, rowIdx, lastColIdx).stream()
          .mapToInt(c -> c.getMerger() == null ? c.getRow() : c.getMerger().getRow())
          .min()
          .orElse(rowIdx);

      SectionNode section = (SectionNode) table.getParent();
      RootNode root = section.getParent();

      int sectionIdx = root.getChildIndex(section);
      int tableIdx = section.getChildIndex(table);
      // When the split row is above 0, the table is first split. tableIdx is advanced to the
      // trailing half so that the section split falls between the halves.
      if (splitRowIdx > 0) {
        section.splitChildToPreviousChild(tableIdx++, splitRowIdx);
      }
      // Children before tableIdx move into a new preceding section.
      root.splitChildToPreviousChild(sectionIdx, tableIdx);
      return List.of(section);
    }
    return null;
  }

  /**
   * Returns a command that will insert a section break at the selection.
   *
   * @see Command
   */
  public static SectionCommand sectionBreak() {
    return new SectionCommand(true,
        (model, point) -> Optional.ofNullable(
                insertSectionBreakWithinTable(model, point.getPath()))
            .orElseGet(() -> point.getOffset() < 0 ? insertSectionBreak(model, point.getPath())
                : insertSectionBreak(model, point))
    );
  }

  /**
   * Returns a command that will insert a section break before the position specified by the given
   * node finder.
   */
  public static SectionCommand sectionBreakBeforeBegin(Supplier<BlockView<?>> supplier) {
    return new SectionCommand((model, unused) -> {
      Path path = model.getPath(supplier.get().getNode());
      return Optional.ofNullable(insertSectionBreakWithinTable(model, path))
          .orElseGet(() -> insertSectionBreak(model, path));
    });
  }

  /**
   * Returns a command that will insert a section break after the beginning of the position
   * specified by the given node finder.
   */
  public static SectionCommand sectionBreakAfterBegin(Supplier<ContainerView<?>> supplier) {
    return new SectionCommand((model, unused) -> {
      Path path = model.getPath(supplier.get().getNode()).getChild(0);
      return Optional.ofNullable(insertSectionBreakWithinTable(model, path))
          .orElseGet(() -> insertSectionBreak(model, path));
    });
  }

  /**
   * Returns a command that will insert a section break before the end of the position specified by
   * the given node finder.
   */
  public static SectionCommand sectionBreakBeforeEnd(Supplier<ContainerView<?>> supplier) {
    return new SectionCommand((model, unused) -> {
      ContainerNode<?, ?> container = supplier.get().getNode();
      Path path =
          model.getPath(container).getChild(container.getChildCount());
      return Optional.ofNullable(insertSectionBreakWithinTable(model, path))
          .orElseGet(() -> insertSectionBreak(model, path));
    });
  }

  /**
   * Returns a command that will insert a section break after the end of the position specified by
   * the given node finder.
   */
  public static SectionCommand sectionBreakAfterEnd(Supplier<BlockView<?>> supplier) {
    return new SectionCommand((model, unused) -> {
      Path path = model.getPath(supplier.get().getNode()).getNextSibling();
      return Optional.ofNullable(insertSectionBreakWithinTable(model, path))
          .orElseGet(() -> insertSectionBreak(model, path));
    });
  }

  //-- misc --//
  /**
   * Returns a command that removes the node at the position specified by the given node finder.
   */
  public static BlockCommand<?> remove(Supplier<BlockView<?>> supplier) {
    return new BlockCommand<>((model, unused) -> {
      BlockNode<?, ?> block = supplier.get().getNode();
      block.getParent().removeChild(block);
      return List.of(block);
    });
  }

  /**
   * Returns a command that removes the nodes at the positions specified by the given node finder.
   */
  public static BlockCommand<?> removeAll(Supplier<Stream<? extends BlockView<?>>> supplier) {
    // All nodes are collected before any removal, so removing them cannot disturb the supplier's
    // stream.
    return new BlockCommand<>((model, unused) -> {
      List<BlockNode<?, ?>> blocks = supplier.get().<BlockNode<?, ?>>map(BlockView::getNode).collect(
          Collectors.toList());
      blocks.forEach(block -> block.getParent().removeChild(block));
      return blocks;
    });
  }

  /**
   * Returns a command that moves a node from <code>srcSupplier</code> to a sibling position before
   * the node specified by <code>desSupplier</code>.
   */
  public static BlockCommand<?> moveBeforeBegin(Supplier<BlockView<?>> srcSupplier,
      Supplier<BlockView<?>> desSupplier) {
    // The node is added to its new place directly, with no explicit removal from the old parent.
    // This relies on addChild handling a node that already has a parent.
    return new BlockCommand<>((model, unused) -> {
      BlockNode<?, ?> block = srcSupplier.get().getNode();
      return insertSiblingBlock(block, desSupplier, true);
    });
  }

  /**
   * Returns a command that moves a node from <code>srcSupplier</code> to the first child position
   * of the container specified by <code>desSupplier</code>.
   */
  public static BlockCommand<?> moveAfterBegin(Supplier<BlockView<?>> srcSupplier,
      Supplier<ContainerView<?>> desSupplier) {
    return new BlockCommand<>((model, unused) -> {
      BlockNode<?, ?> block = srcSupplier.get().getNode();
      return insertChildBlock(block, desSupplier, true);
    });
  }

  /**
   * Returns a command that moves a node from <code>srcSupplier</code> to the last child position
   * of the container specified by <code>desSupplier</code>.
   */
  public static BlockCommand<?> moveBeforeEnd(Supplier<BlockView<?>> srcSupplier,
      Supplier<ContainerView<?>> desSupplier) {
    return new BlockCommand<>((model, unused) -> {
      BlockNode<?, ?> block = srcSupplier.get().getNode();
      return insertChildBlock(block, desSupplier, false);
    });
  }

  /**
   * Returns a command that moves a node from <code>srcSupplier</code> to a sibling position after
   * the node specified by <code>desSupplier</code>.
   */
  public static BlockCommand<?> moveAfterEnd(Supplier<BlockView<?>> srcSupplier,
      Supplier<BlockView<?>> desSupplier) {
    return new BlockCommand<>((model, unused) -> {
      BlockNode<?, ?> block = srcSupplier.get().getNode();
      return insertSiblingBlock(block, desSupplier, false);
    });
  }

  /**
   * Returns a command that copies a node from <code>srcSupplier</code> and inserts the copy to a
   * position before a node specified by <code>desSupplier</code>.
   */
  public static BlockCommand<?> copyBeforeBegin(Supplier<BlockView<?>> srcSupplier,
      Supplier<BlockView<?>> desSupplier) {
    return new BlockCommand<>((model, unused) -> {
      BlockNode<?, ?> block = srcSupplier.get().getNode();
      // A clone is inserted, so the source node stays where it is.
      return insertSiblingBlock(DefaultDocumentNodeFactory.clone(block), desSupplier, true);
    });
  }

  /**
   * Returns a command that copies a node from <code>srcSupplier</code> and inserts the copy as the
   * first child of the container specified by <code>desSupplier</code>.
   */
  public static BlockCommand<?> copyAfterBegin(Supplier<BlockView<?>> srcSupplier,
      Supplier<ContainerView<?>> desSupplier) {
    return new BlockCommand<>((model, unused) -> {
      BlockNode<?, ?> block = srcSupplier.get().getNode();
      return insertChildBlock(DefaultDocumentNodeFactory.clone(block), desSupplier, true);
    });
  }

  /**
   * Returns a command that copies a node from <code>srcSupplier</code> and inserts the copy as the
   * last child of the container specified by <code>desSupplier</code>.
   */
  public static BlockCommand<?> copyBeforeEnd(Supplier<BlockView<?>> srcSupplier,
      Supplier<ContainerView<?>> desSupplier) {
    return new BlockCommand<>((model, unused) -> {
      BlockNode<?, ?> block = srcSupplier.get().getNode();
      return insertChildBlock(DefaultDocumentNodeFactory.clone(block), desSupplier, false);
    });
  }

  /**
   * Returns a command that copies a node from <code>srcSupplier</code> and inserts the copy to a
   * position after a node specified by <code>desSupplier</code>.
   */
  public static BlockCommand<?> copyAfterEnd(Supplier<BlockView<?>> srcSupplier,
      Supplier<BlockView<?>> desSupplier) {
    return new BlockCommand<>((model, unused) -> {
      BlockNode<?, ?> block = srcSupplier.get().getNode();
      return insertSiblingBlock(DefaultDocumentNodeFactory.clone(block), desSupplier, false);
    });
  }

  /**
   * Returns a special selection-command that does what has been specified on the selection.
   */
  public static SelectionCommand findSelection() {
    return new SelectionCommand();
  }

  /**
   * Returns a command that selects the node at the position specified by the given node finder.
   */
  public static BlockCommand<?> select(Supplier<BlockView<?>> supplier) {
    return new BlockCommand<>((model, unused) -> {
      if (!(model instanceof DocumentSelectableModel)) {
        throw new UiException("The model must implement DocumentSelectableModel");
      }

      BlockNode<?, ?> block = supplier.get().getNode();
      // Collects every text node under the block in iteration order. The selection spans from the
      // first to the end of the last. A block with no text node makes get(0) throw.
      List<TextNode> textNodes = new DocumentNodeLazyIterator(block).stream()
          .filter(TextNode.class::isInstance).map(TextNode.class::cast)
          .collect(Collectors.toList());
      TextNode startNode = textNodes.get(0);
      TextNode endNode = textNodes.get(textNodes.size() - 1);

      ((DocumentSelectableModel) model).setSelection(
          new DefaultDocumentRange(startNode, 0, endNode, endNode.getText().length()));
      return List.of(block);
    });
  }
}
