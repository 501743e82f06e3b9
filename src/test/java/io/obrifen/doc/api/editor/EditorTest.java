/*
 * Runs Editor commands against a DefaultDocumentModel and reads the results back through the
 * paragraph, section, table, selection and component views. A fresh model holds one section with
 * one empty paragraph. The lookup helpers are passed to commands as suppliers, so each is resolved
 * only when its command runs, after the commands before it in the same execute. The tests cover
 * inserting at the caret or at the end, JSON round trips, text runs splitting under styles, table
 * merges, moving and copying blocks, undo, redo, revisions, rollback of failing commands and
 * attribute queries.
 */
package io.obrifen.doc.api.editor;

import static io.obrifen.doc.api.editor.Commands.*;
import static org.junit.jupiter.api.Assertions.*;

import io.obrifen.doc.api.impl.model.DefaultDocumentModel;
import io.obrifen.doc.api.impl.node.ComponentNode;
import io.obrifen.doc.api.impl.node.DefaultDocumentRange;
import io.obrifen.doc.api.impl.node.PageBreakNode;
import io.obrifen.doc.api.impl.node.PageType;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.SectionNode;
import io.obrifen.doc.api.impl.node.TableNode;
import io.obrifen.doc.api.impl.node.TextNode;
import io.obrifen.doc.api.impl.node.style.Color;
import io.obrifen.doc.api.impl.node.style.ParagraphStyle;
import io.obrifen.doc.api.impl.node.style.TextStyle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zkoss.util.Pair;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zul.Label;

class EditorTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts from a fresh model
     * and editor.
     */
    private final DefaultDocumentModel model = new DefaultDocumentModel();
    private final Editor editor = Editor.getInstance(model);

    private List<String> texts() {
        // Paragraphs come in document order across all sections and include the paragraphs in
        // table cells, as commandsRelativeToFoundNodes shows.
        return editor.getParagraphs().map(ParagraphView::getText).collect(Collectors.toList());
    }

    private ParagraphView paragraph(int index) {
        // Zero-based; asking past the last paragraph throws NoSuchElementException.
        return editor.getParagraphs().skip(index).findFirst().orElseThrow();
    }

    private TextNode text(int paragraph, int index) {
        // The index counts children of the paragraph node, that is text runs, and a child that is
        // not a TextNode throws ClassCastException.
        return (TextNode) paragraph(paragraph).getNode().getChild(index);
    }

    /** One paragraph holding the given text, with the caret at the given offset. */
    private void type(String text, int caret) {
        // text appends to the paragraph, so this gives exactly the given text only while paragraph
        // 0 is still empty, as at the start of a test, and the whole text is then its first run.
        editor.execute(findParagraph(() -> paragraph(0)).text(text));
        model.setSelection(new DefaultDocumentRange(text(0, 0), caret, text(0, 0), caret));
    }

    /**
     * Both offsets fall inside the first run of paragraph 0, so they only match paragraph offsets
     * while that run holds the whole paragraph.
     */
    private void selectText(int startOffset, int endOffset) {
        model.setSelection(new DefaultDocumentRange(text(0, 0), startOffset, text(0, 0), endOffset));
    }

    private void buildStyledDocumentWithHeader() {
        // Bolding 0 to 5 splits "Hello world" into a bold "Hello" and a plain " world", which the
        // check below reads as two runs.
        editor.execute(findSections(editor::getSections).header(PageType.DEFAULT, Commands.paragraph("Head")),
                findParagraph(() -> paragraph(0)).text("Hello world").style(0, 5, s -> s.withBold(true)));
    }

    private void assertStyledDocumentWithHeader(Editor loaded) {
        SectionView section = loaded.getSections().findFirst().orElseThrow();
        assertEquals("Head", section.getHeader(PageType.DEFAULT).getParagraphs().findFirst().orElseThrow().getText());
        ParagraphNode paragraph = loaded.getParagraphs().findFirst().orElseThrow().getNode();
        assertEquals("Hello world", new ParagraphView(paragraph).getText());
        assertTrue(((TextNode) paragraph.getChild(0)).getStyle().isBold());
        assertFalse(((TextNode) paragraph.getChild(1)).getStyle().isBold());
    }

    @Test
    void jsonStringKeepsContentStylesAndHeader() {
        buildStyledDocumentWithHeader();
        Editor loaded = Editor.getInstance(new DefaultDocumentModel());
        // The editor's JSON goes through a string, a file and a JSONObject in the three round-trip
        // tests, covering each loadJSON input.
        loaded.loadJSON(editor.toJSON().toJSONString());
        assertStyledDocumentWithHeader(loaded);
    }

    @Test
    void jsonFileKeepsContentStylesAndHeader(@TempDir Path dir) throws Exception {
        buildStyledDocumentWithHeader();
        File file = dir.resolve("doc.json").toFile();
        Files.writeString(file.toPath(), editor.toJSON().toJSONString());
        Editor loaded = Editor.getInstance(new DefaultDocumentModel());
        loaded.loadJSON(file);
        assertStyledDocumentWithHeader(loaded);
    }

    @Test
    void removedHeaderStaysRemovedAfterLoad() {
        // After load the header is null, so the JSON keeps a removed header removed instead of a
        // default header being rebuilt.
        editor.execute(findSections(editor::getSections).removeHeader(PageType.DEFAULT));
        Editor loaded = Editor.getInstance(new DefaultDocumentModel());
        loaded.loadJSON(editor.toJSON());
        assertNull(((SectionNode) loaded.getSections().findFirst().orElseThrow().getNode()).getHeader(PageType.DEFAULT));
    }

    @Test
    void textAtSelectionReplacesTheSelectedText() {
        type("Hello there", 0);
        selectText(6, 11);
        // Offsets 6 to 11 select "there", which "world" replaces; the selection collapses to a
        // caret at 6 + 5 = 11.
        editor.execute(Commands.text("world"));
        assertEquals(List.of("Hello world"), texts());
        SelectionView selection = editor.getSelection();
        assertFalse(selection.isRange());
        assertEquals(11, selection.getStartOffset());
    }

    @Test
    void textAtASelectionAcrossParagraphsJoinsThem() {
        type("Hello there", 0);
        editor.execute(findParagraph(() -> paragraph(0)).style(0, 5, s -> s.withBold(true)),
                paragraphAfterEnd(() -> paragraph(0), "middle"), paragraphAfterEnd(() -> paragraph(1), "big world"));
        // After the bold split, run 1 of paragraph 0 is " there", and offset 1 there is paragraph
        // offset 6; the end is offset 4 of "big world", just before "world". Replacing that span
        // with "new " gives "Hello " + "new " + "world" in one paragraph, and a single undo brings
        // back all three paragraphs.
        model.setSelection(new DefaultDocumentRange(text(0, 1), 1, text(2, 0), 4));
        editor.execute(Commands.text("new "));
        assertEquals(List.of("Hello new world"), texts());
        editor.undo();
        assertEquals(List.of("Hello there", "middle", "big world"), texts());
    }

    @Test
    void paragraphAtSelectionSplitsTheParagraphAndTakesTheCaret() {
        type("Hello world", 5);
        // The caret at 5 splits "Hello world" into "Hello" and " world", and "New" goes between
        // the halves and takes the caret.
        editor.execute(Commands.paragraph("New"));
        assertEquals(List.of("Hello", "New", " world"), texts());
        assertEquals("New", editor.getSelection().getStartParagraph().getText());
    }

    @Test
    void tableAtSelectionGoesBetweenTheHalves() {
        type("Hello world", 5);
        // The caret split gives three blocks in the section, "Hello", the table and " world", and
        // the caret moves to the first cell, "a".
        editor.execute(table(new String[][] {{"a", "b"}, {"c", "d"}}));
        List<?> blocks = model.getRoot().getChild(0).getChildren();
        assertEquals(3, blocks.size());
        TableView table = editor.getTables().findFirst().orElseThrow();
        assertEquals(2, table.getRowCount());
        assertEquals(2, table.getColCount());
        assertEquals("d", table.getCell(1, 1).getParagraphs().findFirst().orElseThrow().getText());
        assertEquals("a", editor.getSelection().getStartParagraph().getText());
    }

    @Test
    void pageBreakAtSelectionPutsTheCaretAfterIt() {
        type("Hello world", 5);
        editor.execute(pageBreak());
        // The page break becomes child 1 of the section, between the two halves, and the caret
        // ends up in " world".
        assertInstanceOf(PageBreakNode.class, model.getRoot().getChild(0).getChild(1));
        assertEquals(" world", editor.getSelection().getStartParagraph().getText());
    }

    @Test
    void sectionBreakAtSelectionSplitsTheSection() {
        type("Hello world", 5);
        // The paragraph command leaves the caret in "Next", and the section break then splits
        // there: "Hello" and "Next" stay in the first section and " world" begins the second.
        editor.execute(Commands.paragraph("Next"), sectionBreak());
        assertEquals(2, model.getRoot().getChildCount());
        assertEquals(List.of("Hello", "Next", " world"), texts());
        assertEquals(2, model.getRoot().getChild(0).getChildCount());
        assertEquals(" world", editor.getSelection().getStartParagraph().getText());
    }

    @Test
    void sectionBreaksBetweenRunsAndAStyleAcrossTheSections() {
        editor.execute(findParagraph(() -> paragraph(0)).text("Hello world").style(0, 5, s -> s.withBold(true)));
        // The caret sits at the end of the bold run "Hello", so the first break sends " world" to
        // a new section.
        model.setSelection(new DefaultDocumentRange(text(0, 0), 5, text(0, 0), 5));
        editor.execute(sectionBreak());
        // In " world", offsets 1 to 6 bold "world", which splits the paragraph into the runs " "
        // and "world"; the caret at the start of "world" then breaks again, so the middle section
        // holds only " ".
        editor.execute(findParagraph(() -> paragraph(1)).style(1, 6, s -> s.withBold(true)));
        model.setSelection(new DefaultDocumentRange(text(1, 1), 0, text(1, 1), 0));
        editor.execute(sectionBreak());
        assertEquals(3, model.getRoot().getChildCount());
        assertEquals(List.of("Hello", " ", "world"), texts());
        assertEquals(1, model.getRoot().getChild(1).getChildCount());

        // The range runs from the start of "Hello" to the end of "world" across all three
        // sections, so the italic style also reaches the middle run " ".
        model.setSelection(new DefaultDocumentRange(text(0, 0), 0, text(2, 0), 5));
        editor.execute(findSelection().textStyle(s -> s.withItalic(true)));
        assertTrue(text(1, 0).getStyle().isItalic());
    }

    @Test
    void componentAtSelectionSitsInsideTheText() {
        type("Hello world", 5);
        Label label = new Label("x");
        editor.execute(component(label));
        // The component takes up one PLACEHOLDER character at the caret inside the text, and its
        // container becomes the label's parent.
        assertEquals(List.of("Hello" + ComponentNode.PLACEHOLDER + " world"), texts());
        ComponentView view = editor.getComponents().findFirst().orElseThrow();
        assertSame(label, view.getNode().getComponent());
        assertSame(view.getNode().getContainer(), label.getParent());
    }

    @Test
    void commandsWithoutASelectionGoToTheEndOfTheLastSection() {
        // With no selection, each command goes to the end of the last section: "end" after the
        // initial empty paragraph, the break at child 2, and "after" as a new paragraph after the
        // break. The selection stays null.
        editor.execute(Commands.paragraph("end"), pageBreak(), Commands.text("after"));
        assertEquals(List.of("", "end", "after"), texts());
        assertInstanceOf(PageBreakNode.class, model.getRoot().getChild(0).getChild(2));
        assertNull(editor.getSelection());
    }

    @Test
    void commandsRelativeToFoundNodes() {
        type("Middle", 0);
        SectionView section = editor.getSections().findFirst().orElseThrow();
        // Traced in order: "Before" goes in front of "Middle"; paragraph(1) is then "Middle", so
        // "After" follows it; "First" and "Last" open and close the section; the 1-by-2 table
        // follows "First", and its two empty cells add the two "" entries.
        editor.execute(paragraphBeforeBegin(() -> paragraph(0), "Before"),
                paragraphAfterEnd(() -> paragraph(1), "After"),
                paragraphAfterBegin(() -> section, "First"),
                paragraphBeforeEnd(() -> section, "Last"),
                tableAfterEnd(() -> paragraph(0), 1, 2));
        assertEquals(List.of("First", "", "", "Before", "Middle", "After", "Last"), texts());
        assertEquals(2, editor.getTables().findFirst().orElseThrow().getColCount());
    }

    @Test
    void paragraphTextEdits() {
        // "Hello" + " world" = "Hello world"; inserting at offset String::length = 11 gives "Hello
        // world!"; removing 0 to 6 drops "Hello ", leaving "world!".
        editor.execute(findParagraph(() -> paragraph(0)).text("Hello").text(" world"),
                findParagraph(() -> paragraph(0)).text(String::length, "!"),
                findParagraph(() -> paragraph(0)).removeText(s -> new Pair<>(0, 6)));
        assertEquals(List.of("world!"), texts());
        editor.execute(findParagraph(() -> paragraph(0)).removeText(s -> new Pair<>(0, s.length())));
        assertEquals(List.of(""), texts());
        // Removing all the text leaves one empty run rather than a paragraph with no children.
        assertEquals(1, paragraph(0).getNode().getChildCount());
    }

    @Test
    void styleOfATextRangeSplitsTheRun() {
        editor.execute(findParagraph(() -> paragraph(0)).text("Hello world")
                .style(2, 8, s -> s.withColor(new Color(255, 0, 0))));
        ParagraphNode paragraph = paragraph(0).getNode();
        assertEquals(3, paragraph.getChildCount());
        assertEquals("llo wo", text(0, 1).getText());
        assertEquals(new Color(255, 0, 0), text(0, 1).getStyle().getColor());
        assertEquals(Color.BLACK, text(0, 2).getStyle().getColor());

        // Italic on 1 to 4 cuts "He" at 1 and "llo wo" at paragraph offset 4, giving "H", "e",
        // "ll", "o wo" and "rld" with only "e" and "ll" italic.
        editor.execute(findParagraph(() -> paragraph(0)).style(1, 4, s -> s.withItalic(true)));
        assertEquals(List.of("H", "e", "ll", "o wo", "rld"), paragraph(0).getNode().getChildren().stream()
                .map(node -> ((TextNode) node).getText()).collect(Collectors.toList()));
        assertEquals(List.of(false, true, true, false, false), paragraph(0).getNode().getChildren().stream()
                .map(node -> ((TextNode) node).getStyle().isItalic()).collect(Collectors.toList()));
        // Offsets 5 to 6 are the space, which splits off as run 4; 17 is its old size plus one, so
        // its size was 16 before.
        editor.execute(findParagraph(() -> paragraph(0)).style(5, 6, s -> s.withFontSize(s.getFontSize() + 1)));
        assertEquals(" ", text(0, 4).getText());
        assertEquals(17, text(0, 4).getStyle().getFontSize());
    }

    @Test
    void tableCellMergeAndUnmerge() {
        editor.execute(tableAfterEnd(() -> paragraph(0), new String[][] {{"a", "b", "c"}, {"d", "e", "f"}}));
        // Rows 0 to 1 and columns 0 to 1 merge into cell (0,0), and its paragraphs are joined in
        // row order: "a", "more", "b", "b2", "d", "e". The covered cells leave their row nodes, so
        // row 0 keeps the merged cell and "c", and row 1 keeps only "f", while getCell still finds
        // them through getMerger.
        editor.execute(findTable(() -> editor.getTables().findFirst().orElseThrow())
                .cell(0, 0, Commands.paragraph("more"))
                .cell(0, 1, Commands.paragraph("b2"))
                .merge(0, 0, 1, 1));
        TableView table = editor.getTables().findFirst().orElseThrow();
        TableCellView merged = table.getCell(1, 1);
        assertSame(table.getCell(0, 0).getNode(), merged.getMerger().getNode());
        assertEquals(List.of("a", "more", "b", "b2", "d", "e"),
                merged.getParagraphs().map(ParagraphView::getText).collect(Collectors.toList()));
        assertEquals(2, table.getNode().getChild(0).getChildCount());
        assertEquals(1, table.getNode().getChild(1).getChildCount());

        // After the unmerge no cell has a merger, cell (1,1) comes back with an empty paragraph
        // instead of "e", and "f" stays at (1,2).
        editor.execute(findTable(() -> editor.getTables().findFirst().orElseThrow()).unmerge(0, 0, 1, 1));
        table = editor.getTables().findFirst().orElseThrow();
        assertTrue(table.getZFlattenedCells().stream().allMatch(cell -> cell.getMerger() == null));
        assertEquals("", table.getCell(1, 1).getParagraphs().findFirst().orElseThrow().getText());
        assertEquals("f", table.getCell(1, 2).getParagraphs().findFirst().orElseThrow().getText());

        editor.execute(findTable(() -> editor.getTables().findFirst().orElseThrow()).merge(0, 0, 0, 1).merge(1, 0, 1, 1));
        // Naming the single covered cell (0,1) undoes only row 0's merge; row 1's separate merge
        // stays.
        editor.execute(findTable(() -> editor.getTables().findFirst().orElseThrow()).unmerge(0, 1, 0, 1));
        table = editor.getTables().findFirst().orElseThrow();
        assertNull(table.getCell(0, 1).getMerger());
        assertNotNull(table.getCell(1, 1).getMerger());
    }

    @Test
    void blockRemoveMoveCopyAndSelect() {
        // The chain gives "", "one", "two" and "three"; removing paragraph 0 then drops the
        // initial empty paragraph.
        editor.execute(paragraphAfterEnd(() -> paragraph(0), "one"),
                paragraphAfterEnd(() -> paragraph(1), "two"),
                paragraphAfterEnd(() -> paragraph(2), "three"));
        editor.execute(remove(() -> paragraph(0)));
        assertEquals(List.of("one", "two", "three"), texts());
        // The first supplier is the block that moves or is copied and the second is the target:
        // "one" moves after "three", then a copy of "one" goes before "two".
        editor.execute(moveAfterEnd(() -> paragraph(0), () -> paragraph(2)));
        assertEquals(List.of("two", "three", "one"), texts());
        editor.execute(copyBeforeBegin(() -> paragraph(2), () -> paragraph(0)));
        assertEquals(List.of("one", "two", "three", "one"), texts());
        editor.execute(removeAll(() -> editor.getParagraphs().filter(p -> p.getText().equals("one"))));
        assertEquals(List.of("two", "three"), texts());
        // Selecting a paragraph selects all of its text, offsets 0 to 5 of "three".
        editor.execute(select(() -> paragraph(1)));
        SelectionView selection = editor.getSelection();
        assertEquals("three", selection.getStartParagraph().getText());
        assertEquals(0, selection.getStartOffset());
        assertEquals(5, selection.getEndOffset());
    }

    @Test
    void selectionTextStyleAcrossRunsAndQueries() {
        editor.execute(findParagraph(() -> paragraph(0)).text("Hello world").style(6, 11, s -> s.withItalic(true)));
        // After the italic split the runs are "Hello " and "world"; offset 2 of the first to
        // offset 3 of the second covers "llo wor", and bolding it gives the runs "He", "llo ",
        // "wor" and "ld".
        model.setSelection(new DefaultDocumentRange(text(0, 0), 2, text(0, 1), 3));
        editor.execute(findSelection().textStyle(s -> s.withBold(true)));
        assertEquals(List.of("He", "llo ", "wor", "ld"), paragraph(0).getNode().getChildren().stream()
                .map(node -> ((TextNode) node).getText()).collect(Collectors.toList()));
        SelectionView selection = editor.getSelection();
        // The selection reports paragraph offsets, not run offsets: the end is 6 + 3 = 9.
        assertEquals(2, selection.getStartOffset());
        assertEquals(9, selection.getEndOffset());
        assertTrue(selection.allTextStylesMatched(TextStyle::isBold));
        assertFalse(selection.allTextStylesMatched(TextStyle::isItalic));
        // The cast picks the Function overload instead of the predicate one; both find "llo " not
        // italic.
        assertFalse(selection.allTextStylesMatched((java.util.function.Function<TextStyle, Boolean>) TextStyle::isItalic));
        assertTrue(selection.getStartTextNodeStyle(TextStyle::isBold));
    }

    @Test
    void selectionParagraphStyleAndCollapse() {
        editor.execute(paragraphAfterEnd(() -> paragraph(0), "two"));
        model.setSelection(new DefaultDocumentRange(text(0, 0), 0, text(1, 0), 2));
        // The range reaches from the start of paragraph 0 to offset 2 of "two", so both paragraphs
        // become H1, and the type also sets the font size of their runs.
        editor.execute(findSelection().paragraphStyle(s -> s.withType(ParagraphStyle.Type.H1)));
        SelectionView selection = editor.getSelection();
        assertTrue(selection.allParagraphStyleMatched(ParagraphStyle::getType));
        assertEquals(ParagraphStyle.Type.H1, selection.getStartParagraphStyle(ParagraphStyle::getType));
        assertEquals(ParagraphStyle.Type.H1.getFontSize(), text(1, 0).getStyle().getFontSize());

        // Collapsing to the end leaves a caret at offset 2 of "two".
        editor.execute(findSelection().collapseToEnd());
        selection = editor.getSelection();
        assertFalse(selection.isRange());
        assertEquals("two", selection.getStartParagraph().getText());
        assertEquals(2, selection.getStartOffset());
    }

    @Test
    void undoAndRedo() {
        editor.execute(findParagraph(() -> paragraph(0)).text("Hello"));
        editor.execute(findParagraph(() -> paragraph(0)).style(0, 5, s -> s.withBold(true)));
        // Each execute is one undo step, so the first undo removes only the bold and the second
        // empties the paragraph.
        editor.undo();
        assertFalse(text(0, 0).getStyle().isBold());
        editor.undo();
        assertEquals(List.of(""), texts());
        assertFalse(model.canUndo());
        editor.redo();
        editor.redo();
        assertEquals(List.of("Hello"), texts());
        assertTrue(text(0, 0).getStyle().isBold());
        assertFalse(model.canRedo());
    }

    @Test
    void undoAndRedoOfAHeader() {
        editor.execute(findSections(editor::getSections).header(PageType.DEFAULT, Commands.paragraph("Head")));
        SectionView section = editor.getSections().findFirst().orElseThrow();
        editor.undo();
        // The SectionView taken before the undo shows the undone and redone header, so views read
        // the current model. Undo leaves a header whose first paragraph is empty rather than no
        // header.
        assertEquals("", section.getHeader(PageType.DEFAULT).getParagraphs().findFirst().orElseThrow().getText());
        editor.redo();
        assertEquals("Head", section.getHeader(PageType.DEFAULT).getParagraphs().findFirst().orElseThrow().getText());
    }

    @Test
    void revisionHistoryAndLoadRevision() {
        editor.execute(findParagraph(() -> paragraph(0)).text("a"));
        editor.execute(findParagraph(() -> paragraph(0)).text("b"));
        // Each text call appends, so the three revisions read "a", "ab" and "abc", at indices 0 to
        // 2.
        editor.execute(findParagraph(() -> paragraph(0)).text("c"));
        assertEquals(3, editor.getRevisionHistory().size());
        assertEquals(2, editor.getCurrentRevisionIndex());
        editor.loadRevision(0);
        assertEquals(List.of("a"), texts());
        editor.loadRevision(2);
        assertEquals(List.of("abc"), texts());
        // Indices outside 0 to 2 throw on either side; clearing the history sets the index to -1
        // and leaves nothing to undo.
        assertThrows(IndexOutOfBoundsException.class, () -> editor.loadRevision(3));
        assertThrows(IndexOutOfBoundsException.class, () -> editor.loadRevision(-1));
        editor.clearRevisionHistory();
        assertEquals(-1, editor.getCurrentRevisionIndex());
        assertFalse(model.canUndo());
    }

    @Test
    void aNewChangeAfterUndoDropsTheRedoBranch() {
        editor.execute(findParagraph(() -> paragraph(0)).text("a"));
        editor.execute(findParagraph(() -> paragraph(0)).text("b"));
        editor.undo();
        // After the undo the text is "a", and "c" makes "ac"; the "ab" revision is dropped, so the
        // history holds two and redo is gone.
        editor.execute(findParagraph(() -> paragraph(0)).text("c"));
        assertEquals(2, editor.getRevisionHistory().size());
        assertFalse(model.canRedo());
        editor.undo();
        assertEquals(List.of("a"), texts());
    }

    @Test
    void failingCommandRollsBack() {
        editor.execute(findParagraph(() -> paragraph(0)).text("kept"));
        // The second command fails because the document has no table, and the error names it by
        // its zero-based index, commands[1]; the " lost" text from the same execute is rolled back
        // while the earlier "kept" stays.
        UiException e = assertThrows(UiException.class, () -> editor.execute(
                findParagraph(() -> paragraph(0)).text(" lost"),
                findTable(() -> editor.getTables().findFirst().orElseThrow()).attr("k", "v")));
        assertTrue(e.getMessage().contains("commands[1]"));
        assertEquals(List.of("kept"), texts());
    }

    @Test
    void failingCommandKeepsTheSelection() {
        type("Size test", 0);
        selectText(0, 4);
        assertThrows(UiException.class, () -> editor.execute(
                findSelection().textStyle(s -> s.withFontSize(Double.parseDouble("abc")))));
        SelectionView selection = editor.getSelection();
        assertEquals("Size test", selection.getStartParagraph().getText());
        assertEquals(0, selection.getStartOffset());
        assertEquals(4, selection.getEndOffset());
        editor.execute(Commands.text("x"));
        assertEquals(List.of("x test"), texts());
    }

    @Test
    void queriesByAttributeAndTableCells() {
        editor.execute(paragraphAfterEnd(() -> paragraph(0), "tagged").attr("role", "title"),
                tableAfterEnd(() -> paragraph(1), 2, 3).attr("kind", "grid"));
        // The document has no components, so styling an empty component stream still succeeds.
        editor.execute(findComponents(editor::getComponents).style(s -> s.withWidth(1)));
        assertEquals(List.of("tagged"), editor.getParagraphsByAttr("role").map(ParagraphView::getText)
                .collect(Collectors.toList()));
        TableView table = editor.getTablesByAttr("kind").findFirst().orElseThrow();
        assertEquals(6, table.getZFlattenedCells().size());
        // The 2-by-3 table has 6 cells; N order walks down each column, so the rows read 0, 1, 0,
        // 1, 0, 1. Rows 0 to 1 by columns 1 to 2 give the sorted columns 1, 1, 2, 2.
        assertEquals(List.of(0, 1, 0, 1, 0, 1), table.getNFlattenedCells().stream().map(TableCellView::getRow)
                .collect(Collectors.toList()));
        assertEquals(List.of(1, 1, 2, 2), table.getZFlattenedCells(0, 1, 1, 2).stream().map(TableCellView::getCol)
                .sorted().collect(Collectors.toList()));
        // A row past the table gives null, not an exception.
        assertNull(table.getCell(2, 0));
        assertEquals(0, editor.getTablesByAttr("other").count());
        assertEquals(1, editor.getDirectTables().count());
        // Direct paragraphs leave out table cell paragraphs, so only the initial empty one and
        // "tagged" count.
        assertEquals(2, editor.getDirectParagraphs().count());

        Stream<ParagraphView> taken = editor.getDirectParagraphs();
        editor.execute(paragraphAfterEnd(() -> paragraph(0), "later"));
        // The stream taken earlier still counts 2 after "later" is added, so it holds the
        // paragraphs as they were when it was created.
        assertEquals(2, taken.count());
    }
}
