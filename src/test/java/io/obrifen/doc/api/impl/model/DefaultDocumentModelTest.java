/*
 * Tests the revision history, normalization, JSON round trip and paths of DefaultDocumentModel,
 * mostly through an Editor built over it. Every test starts from a fresh model, since JUnit makes
 * a new instance of the class per test method. Client batches made with runBatch(true, …) join the
 * last revision only when they continue the previous edit; server and selection-only batches
 * follow other rules that the tests pin down.
 */
package io.obrifen.doc.api.impl.model;

import static io.obrifen.doc.api.editor.Commands.*;
import static org.junit.jupiter.api.Assertions.*;

import io.obrifen.doc.api.DocumentOperation;
import io.obrifen.doc.api.DocumentOperationBatch;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.editor.ParagraphView;
import io.obrifen.doc.api.impl.node.PageType;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.SectionNode;
import io.obrifen.doc.api.impl.node.TextNode;
import io.obrifen.doc.api.impl.node.style.TableCellStyle;
import io.obrifen.doc.api.impl.operation.AddTextOperation;
import io.obrifen.doc.api.impl.operation.DefaultDocumentOperationFactory;
import io.obrifen.doc.api.impl.operation.RemoveTextOperation;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DefaultDocumentModelTest {
    private final DefaultDocumentModel model = new DefaultDocumentModel();
    private final Editor editor = Editor.getInstance(model);
    /**
     * Section 0, paragraph 0, text run 0: the run that the tests type into and read back.
     */
    private final Path firstText = Path.of(0, 0, 0);

    private ParagraphView paragraph(int index) {
        // Counts paragraphs in the editor's stream order and throws NoSuchElementException when
        // fewer than index + 1 exist.
        return editor.getParagraphs().skip(index).findFirst().orElseThrow();
    }

    private String text() {
        return ((TextNode) model.getNode(firstText)).getText();
    }

    private void clientBatch(DocumentOperation operation) {
        // The true flag marks the batch as client-made, as the isFromClient assertions below show.
        model.runBatch(true, () -> operation.apply(model));
    }

    @Test
    void clientTypingBatchesMergeIntoOneRevision() {
        // "b" lands at offset 1, right after "a", so the second batch continues the first and both
        // merge into one revision that undo removes at once.
        clientBatch(new AddTextOperation(firstText, 0, "a"));
        clientBatch(new AddTextOperation(firstText, 1, "b"));
        assertEquals(1, model.getRevisionHistory().size());
        assertTrue(model.getRevisionHistory().get(0).isFromClient());
        editor.undo();
        assertEquals("", text());
        editor.redo();
        assertEquals("ab", text());
    }

    @Test
    void onlyContinuedClientEditsMerge() {
        // Trace: "abcd" is one revision, and "x" at 0 starts a new one ("xabcd"). Removing "d" at
        // 4 does not continue that insert, so it starts a third. Removing "c" at 3 continues the
        // backspace and merges with it, giving 2 ops ("xab"). The editor's append of "!" is a
        // server batch and stays on its own.
        clientBatch(new AddTextOperation(firstText, 0, "abcd"));
        clientBatch(new AddTextOperation(firstText, 0, "x"));
        clientBatch(new RemoveTextOperation(firstText, 4, "d"));
        clientBatch(new RemoveTextOperation(firstText, 3, "c"));
        editor.execute(findParagraph(() -> paragraph(0)).text("!"));
        assertEquals(List.of(1, 1, 2, 1), model.getRevisionHistory().stream()
                .map(batch -> batch.getOperations().size()).collect(Collectors.toList()));
        assertEquals("xab!", text());
    }

    @Test
    void selectionOnlyBatchesAndOverflowAreNotRecorded() {
        // Three text edits are recorded, and the cap of 2 drops the oldest ("a"). Selections add
        // no revision, so two undos go back to "a" and a later selection leaves redo intact.
        model.setMaxRevisionSize(2);
        editor.execute(findParagraph(() -> paragraph(0)).text("a"));
        editor.execute(select(() -> paragraph(0)));
        editor.execute(findParagraph(() -> paragraph(0)).text("b"));
        editor.execute(findParagraph(() -> paragraph(0)).text("c"));
        editor.execute(select(() -> paragraph(0)));
        assertEquals(2, model.getRevisionHistory().size());
        editor.undo();
        editor.undo();
        assertFalse(model.canUndo());
        assertEquals("a", text());
        editor.execute(select(() -> paragraph(0)));
        editor.redo();
        assertEquals("ab", text());
    }

    @Test
    void normalizeMergesNeighboursOfOneStyle() {
        // Bolding 0..5 splits "Hello world" into "Hello" and " world". Unbolding makes both runs
        // alike, and normalize joins them again.
        editor.execute(findParagraph(() -> paragraph(0)).text("Hello world").style(0, 5, s -> s.withBold(true)));
        ParagraphNode paragraph = paragraph(0).getNode();
        assertEquals(2, paragraph.getChildCount());
        editor.execute(findParagraph(() -> paragraph(0)).style(0, 5, s -> s.withBold(false)));
        assertEquals(1, paragraph.getChildCount());
        assertEquals("Hello world", text());
    }

    @Test
    void normalizeMergesRunsThatOneBatchStylesAlike() {
        editor.execute(findParagraph(() -> paragraph(0)).text("aabbcc"));
        // Both halves become bold in one batch, so normalize leaves a single run. Undo gives back
        // one plain run in the same paragraph node.
        editor.execute(findParagraph(() -> paragraph(0)).style(0, 3, s -> s.withBold(true)).style(3, 6, s -> s.withBold(true)));
        ParagraphNode paragraph = paragraph(0).getNode();
        assertEquals(1, paragraph.getChildCount());
        assertTrue(((TextNode) paragraph.getChild(0)).getStyle().isBold());
        editor.undo();
        assertEquals(1, paragraph.getChildCount());
        assertFalse(((TextNode) paragraph.getChild(0)).getStyle().isBold());
        assertEquals("aabbcc", text());
    }

    @Test
    void operationsWrittenToJsonComeBackAndApply() {
        // Builds text, style, paragraph, table, footer, cell style and removal across three
        // revisions, so the replay below covers many kinds of operation.
        editor.execute(findParagraph(() -> paragraph(0)).text("Hello world").style(0, 5, s -> s.withBold(true)),
                paragraphAfterEnd(() -> paragraph(0), "second"),
                tableAfterEnd(() -> paragraph(1), 1, 2),
                findSections(editor::getSections).footer(PageType.DEFAULT, io.obrifen.doc.api.editor.Commands.paragraph("foot")));
        editor.execute(findTable(() -> editor.getTables().findFirst().orElseThrow())
                .style(0, 0, 0, 1, s -> s.withBackground(TableCellStyle.DEFAULT_BORDER_COLOR)));
        editor.execute(remove(() -> paragraph(1)), select(() -> paragraph(0)));

        DefaultDocumentModel copy = new DefaultDocumentModel();
        // Each revision's operations go to JSON and back through the factory, then run in one
        // batch on an empty model. Only "root" is compared, so selection state is left out.
        for (DocumentOperationBatch batch : model.getRevisionHistory()) {
            List<Map<?, ?>> json = batch.getOperations().stream()
                    .map(ObjectMapperUtil::toJSON).collect(Collectors.toList());
            copy.runBatch(() -> json.forEach(op -> DefaultDocumentOperationFactory.create(op).apply(copy)));
        }
        assertEquals(model.toJSON().get("root"), copy.toJSON().get("root"));
        // A set_selection map carrying only its type gives no operation.
        assertNull(DefaultDocumentOperationFactory.create(Map.of("type", "set_selection")));
    }

    @Test
    void pathsInHeadersLeadBackToTheirNodes() {
        SectionNode section = model.getRoot().getChild(0);
        ParagraphNode header = (ParagraphNode) section.getHeader(PageType.DEFAULT).getChild(0);
        Path path = model.getPath(header);
        assertEquals(Path.ofHeader(0, PageType.DEFAULT, 0), path);
        assertSame(header, model.getNode(path));
        // Two getParent steps climb from the header paragraph through the header to section 0.
        assertEquals(Path.of(0), path.getParent().getParent());
        assertNull(model.getPath(new ParagraphNode("detached")));
        assertNull(model.getNode(Path.of(3, 0)));
        // A negative index gives no path, and the first child has no previous sibling.
        assertNull(Path.of(0, -1));
        assertNull(Path.of(0).getPreviousSibling());
        // Header paths sort before the body paths of the same section.
        assertTrue(Path.ofHeader(0, PageType.DEFAULT, 0).compareTo(Path.of(0, 0)) < 0);
    }
}
