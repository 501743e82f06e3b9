/*
 * Drives the Docpad ZK component without a server: mocked WebApp, Desktop and Execution are
 * installed as ZK's current ones in setUp and cleared in tearDown. Client requests go through
 * service() as AU requests addressed to uuid "docpad". Events the component posts are read back by
 * capturing every postEvent call on the mocked execution. The tests cover change batches,
 * clipboard, mouse up and drop, the toolbar, the font size box and embedded components.
 */
package io.obrifen.doc.ui;

import static io.obrifen.doc.api.editor.Commands.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.editor.Editor;
import io.obrifen.doc.api.editor.ParagraphView;
import io.obrifen.doc.api.impl.model.DefaultDocumentModel;
import io.obrifen.doc.api.impl.node.DefaultDocumentRange;
import io.obrifen.doc.api.impl.node.TextNode;
import io.obrifen.doc.api.impl.operation.AddTextOperation;
import io.obrifen.doc.api.impl.operation.SetSelectionOperation;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;
import io.obrifen.doc.ui.event.ClipboardEvent;
import io.obrifen.doc.ui.event.DocpadChangeEvent;
import io.obrifen.doc.ui.event.DocpadDropEvent;
import io.obrifen.doc.ui.event.DocumentEvents;
import io.obrifen.doc.ui.toolbar.DocpadToolbarbutton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.zkoss.zhtml.Div;
import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zk.ui.sys.WebAppCtrl;
import org.zkoss.zk.ui.sys.WebAppsCtrl;
import org.zkoss.zk.ui.util.Configuration;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Space;
import org.zkoss.zul.Toolbar;

class DocpadTest {
    /**
     * The mock also implements ExecutionCtrl, so it stays usable wherever ZK treats the current
     * execution as its control interface.
     */
    private final Execution exec = mock(Execution.class, withSettings().extraInterfaces(ExecutionCtrl.class));
    private final Desktop desktop = mock(Desktop.class);
    private Docpad docpad;
    private Editor editor;

    @BeforeEach
    void setUp() {
        // The web app is made current before the Docpad is constructed, and it returns a real
        // Configuration instead of null.
        WebApp wapp = mock(WebApp.class, withSettings().extraInterfaces(WebAppCtrl.class));
        when(wapp.getConfiguration()).thenReturn(new Configuration());
        WebAppsCtrl.setCurrent(wapp);
        docpad = new Docpad();
        editor = Editor.getInstance(docpad);
        // Lets AuRequest.activate resolve the "docpad" uuid to this component. The device type and
        // web app answer the lookups made while the request is handled.
        when(desktop.getComponentByUuidIfAny("docpad")).thenReturn(docpad);
        when(desktop.getDeviceType()).thenReturn("ajax");
        when(desktop.getWebApp()).thenReturn(wapp);
        when(exec.getDesktop()).thenReturn(desktop);
        ExecutionsCtrl.setCurrent(exec);
    }

    @AfterEach
    void tearDown() {
        // Current execution and web app are thread-bound, so they are cleared to keep the mocks
        // out of later tests on the same thread.
        ExecutionsCtrl.setCurrent((Execution) null);
        WebAppsCtrl.setCurrent((WebApp) null);
    }

    private void service(String command, Map<String, Object> data) {
        AuRequest request = new AuRequest(desktop, "docpad", command, data);
        // activate resolves the target component from the desktop before the component services
        // the request.
        request.activate();
        docpad.service(request, false);
    }

    private List<Event> posted() {
        ArgumentCaptor<Event> events = ArgumentCaptor.forClass(Event.class);
        // atLeast(0) never fails; it is used only to capture every posted event in call order,
        // giving an empty list when none was posted.
        verify(exec, atLeast(0)).postEvent(events.capture());
        return events.getAllValues();
    }

    private Event lastPosted() {
        List<Event> events = posted();
        // Throws IndexOutOfBoundsException when nothing was posted.
        return events.get(events.size() - 1);
    }

    private TextNode firstText() {
        return (TextNode) docpad.getModel().getNode(Path.of(0, 0, 0));
    }

    private void typeAndSelect(String text, int start, int end) {
        // Appends text through the editor as a server batch, then sets the selection directly on
        // the model over offsets start to end of the first run.
        editor.execute(findParagraph(() -> editor.getParagraphs().findFirst().orElseThrow()).text(text));
        ((DefaultDocumentModel) docpad.getModel()).setSelection(new DefaultDocumentRange(firstText(), start, firstText(), end));
    }

    @Test
    void clientChangeIsAppliedAsAClientBatchAndPosted() {
        Path path = Path.of(0, 0, 0);
        // Three client ops are sent: the insert, a caret at offset 2 and a bare set_selection map.
        // The batch ends with 2 operations, so the bare map adds nothing.
        service(DocumentEvents.ON_DOCPAD_CHANGE, Map.of("operations", List.of(
                ObjectMapperUtil.toJSON(new AddTextOperation(path, 0, "Hi")),
                ObjectMapperUtil.toJSON(new SetSelectionOperation(path, 2, path, 2)),
                Map.of("type", "set_selection"))));
        assertEquals("Hi", firstText().getText());
        assertEquals(2, editor.getSelection().getStartOffset());
        DocpadChangeEvent event = (DocpadChangeEvent) lastPosted();
        assertEquals(DocumentEvents.ON_DOCPAD_CHANGE, event.getName());
        assertSame(docpad, event.getTarget());
        assertTrue(event.getBatch().isFromClient());
        assertEquals(2, event.getBatch().getOperations().size());
    }

    @Test
    void serverChangesArePostedAsServerBatches() {
        // An edit through the editor is a server change, so its posted batch is not from the
        // client.
        editor.execute(findParagraph(() -> editor.getParagraphs().findFirst().orElseThrow()).text("x"));
        DocpadChangeEvent event = (DocpadChangeEvent) lastPosted();
        assertFalse(event.getBatch().isFromClient());
        DefaultDocumentModel replaced = (DefaultDocumentModel) docpad.getModel();
        docpad.setModel(new DefaultDocumentModel());
        int count = posted().size();
        // After setModel, edits to the replaced model post nothing, so the component no longer
        // follows the old model.
        Editor.getInstance(replaced).execute(findParagraph(() -> Editor.getInstance(replaced).getParagraphs()
                .findFirst().orElseThrow()).text("y"));
        assertEquals(count, posted().size());
    }

    @Test
    void clipboardEventsCarryTheSelectedNodes() {
        // Selects "Hello" (0..5). Copy leaves the text as it is, cut removes the selection to give
        // " world", and paste inserts "Hey" where the cut left the caret.
        typeAndSelect("Hello world", 0, 5);
        TextNode selected = firstText();
        service(DocumentEvents.ON_CLIPBOARD_COPY, Map.of());
        ClipboardEvent copy = (ClipboardEvent) lastPosted();
        assertEquals(DocumentEvents.ON_CLIPBOARD_COPY, copy.getName());
        assertTrue(copy.getNodes().contains(selected));
        assertEquals("Hello world", firstText().getText());

        service(DocumentEvents.ON_CLIPBOARD_CUT, Map.of());
        ClipboardEvent cut = (ClipboardEvent) lastPosted();
        assertTrue(cut.getNodes().contains(selected));
        assertEquals(" world", firstText().getText());

        service(DocumentEvents.ON_CLIPBOARD_PASTE, Map.of("text", "Hey"));
        ClipboardEvent paste = (ClipboardEvent) lastPosted();
        assertEquals(DocumentEvents.ON_CLIPBOARD_PASTE, paste.getName());
        assertEquals("Hey world", firstText().getText());
        // The paste event carries the text node as it stands after pasting.
        assertTrue(paste.getNodes().contains(firstText()));
    }

    @Test
    void mouseUpAndDropArePosted() {
        typeAndSelect("Hello world", 0, 0);
        service(DocumentEvents.ON_EDITOR_MOUSE_UP, Map.of());
        assertEquals(DocumentEvents.ON_EDITOR_MOUSE_UP, lastPosted().getName());
        assertSame(docpad, lastPosted().getTarget());

        Label dragged = new Label("dragged");
        // The dragged label is resolved by uuid through both desktop lookups.
        when(desktop.getComponentByUuid("dragged")).thenReturn(dragged);
        when(desktop.getComponentByUuidIfAny("dragged")).thenReturn(dragged);
        // A mutable map, so "point" can be added for the second drop.
        Map<String, Object> data = new HashMap<>(Map.of("dragged", "dragged"));
        int count = posted().size();
        service(DocumentEvents.ON_DOCPAD_DROP, data);
        // A drop without a point posts no event.
        assertEquals(count, posted().size());
        // Drop point: offset 3 in the first run, reported back as the paragraph offset.
        data.put("point", ObjectMapperUtil.toJSON(Point.of(Path.of(0, 0, 0), 3)));
        service(DocumentEvents.ON_DOCPAD_DROP, data);
        DocpadDropEvent drop = (DocpadDropEvent) lastPosted();
        assertSame(dragged, drop.getDragged());
        assertEquals("Hello world", drop.getParagraph().getText());
        assertEquals(3, drop.getParagraphOffset());
    }

    @Test
    void toolbarHoldsTheNamedTools() {
        Toolbar toolbar = (Toolbar) docpad.getFirstChild();
        // The default toolbar holds more than 20 tools.
        assertTrue(toolbar.getChildren().size() > 20);
        docpad.getToolbarManager().registerInserter("mine", (pad, bar) -> bar.appendChild(new Label("mine")));
        // Names are trimmed ("unknown" has a leading space) and unknown ones are dropped.
        // "separator" becomes a Space and "mine" runs the registered inserter, leaving 3 tools.
        docpad.setToolbar("fontBold, unknown,separator,mine");
        assertEquals(3, toolbar.getChildren().size());
        assertInstanceOf(DocpadToolbarbutton.class, toolbar.getChildren().get(0));
        assertInstanceOf(Space.class, toolbar.getChildren().get(1));
        assertInstanceOf(Label.class, toolbar.getChildren().get(2));
    }

    @Test
    void fontSizeTypedIntoItsBox() throws Exception {
        typeAndSelect("Hello", 0, 5);
        // The font size box is found by its tooltip among the toolbar's children.
        Combobox box = (Combobox) docpad.getFirstChild().getChildren().stream()
                .filter(tool -> tool instanceof Combobox && "Font Size".equals(((Combobox) tool).getTooltiptext()))
                .findFirst().orElseThrow();
        EventListener<Event> onOk = (EventListener<Event>) box.getEventListeners(Events.ON_OK).iterator().next();
        box.setValue("abc");
        // Non-numeric input is refused with WrongValueException. A valid "10.5" is applied to the
        // selected text.
        assertThrows(WrongValueException.class, () -> onOk.onEvent(new Event(Events.ON_OK, box)));
        box.setValue("10.5");
        onOk.onEvent(new Event(Events.ON_OK, box));
        assertEquals(10.5, firstText().getStyle().getFontSize());
    }

    @Test
    void componentContainersFollowTheModel() {
        Label label = new Label("embedded");
        // Inserting a component attaches its container Div as a child of the docpad.
        editor.execute(component(label));
        Div container = editor.getComponents().findFirst().orElseThrow().getNode().getContainer();
        assertSame(docpad, container.getParent());
        // Removing the first paragraph with non-empty text detaches the container and leaves the
        // docpad with a single child.
        editor.execute(remove(() -> editor.getParagraphs().filter(p -> !p.getText().isEmpty()).findFirst().orElseThrow()));
        assertNull(container.getParent());
        assertEquals(1, docpad.getChildren().size());
    }
}
