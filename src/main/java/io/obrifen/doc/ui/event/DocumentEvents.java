package io.obrifen.doc.ui.event;

/**
 * Event name constants for docpad components; listeners must match these strings exactly.
 */
@SuppressWarnings("unused")
public class DocumentEvents {

    /**
     * An event sent when the content of a docpad is changed.
     */
    public static final String ON_DOCPAD_CHANGE = "onDocpadChange";
    
    /**
     * An event sent when the user copies from a docpad to the clipboard.
     */
    public static final String ON_CLIPBOARD_COPY = "onClipboardCopy";

    /**
     * An event sent when the user cuts from a docpad to the clipboard.
     */
    public static final String ON_CLIPBOARD_CUT = "onClipboardCut";

    /**
     * An event sent when the user pastes the clipboard content into a docpad.
     */
    public static final String ON_CLIPBOARD_PASTE = "onClipboardPaste";

    /**
     * An event sent when something is dragged to a docpad and then dropped a point in the docpad.
     */
    public static final String ON_DOCPAD_DROP = "onDocpadDrop";

    /**
     * An event sent when the mouse button is released in the editor.
     */
    public static final String ON_EDITOR_MOUSE_UP = "onEditorMouseUp";

    /**
     * Holds constants only, so it is never instantiated.
     */
    private DocumentEvents() {}
}
