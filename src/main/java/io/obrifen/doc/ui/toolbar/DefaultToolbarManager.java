/*
 * Keeps a string-keyed table from toolbar actions to the inserters that build their controls. The
 * constructor fills it with one inserter per default action, and callers then look an inserter up
 * by name to add a tool to a toolbar. The enum overload of registerInserter delegates to the
 * string one through toString, so both kinds of key share one table.
 */
package io.obrifen.doc.ui.toolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * This class maps toolbar actions to the inserters that add them to a toolbar.
 */
public class DefaultToolbarManager implements ToolbarManager {
    /**
     * Keyed by the action name; protected so subclasses can read or change the registrations
     * directly.
     */
    protected final Map<String, ToolbarActionInserter> _adderMap =
            new HashMap<String, ToolbarActionInserter>();

    public DefaultToolbarManager() {
        initDefaultInserters();
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers and constructor body; an override can add or replace entries.
     */
    protected void initDefaultInserters() {
        // default toolbar
        registerInserter(ToolbarAction.SEPARATOR, new SeparatorInserter());
        registerInserter(ToolbarAction.UNDO, new UndoInserter());
        registerInserter(ToolbarAction.REDO, new RedoInserter());
        registerInserter(ToolbarAction.PARAGRAPH_TYPE, new ParagraphTypeInserter());
        registerInserter(ToolbarAction.FONT_FAMILY, new FontFamilyInserter());
        registerInserter(ToolbarAction.FONT_SIZE, new FontSizeInserter());
        registerInserter(ToolbarAction.FONT_BOLD, new FontBoldInserter());
        registerInserter(ToolbarAction.FONT_ITALIC, new FontItalicInserter());
        registerInserter(ToolbarAction.FONT_UNDERLINE, new FontUnderlineInserter());
        registerInserter(ToolbarAction.FONT_STRIKETHROUGH, new FontStrikethroughInserter());
        registerInserter(ToolbarAction.FONT_SUPERSCRIPT, new FontSuperscriptInserter());
        registerInserter(ToolbarAction.FONT_SUBSCRIPT, new FontSubscriptInserter());
        registerInserter(ToolbarAction.FONT_COLOR, new FontColorInserter());
        registerInserter(ToolbarAction.FONT_BACKGROUND_COLOR, new FontBackgroundColorInserter());
        registerInserter(ToolbarAction.ALIGN, new AlignInserter());
        registerInserter(ToolbarAction.PARAGRAPH_SPACING, new ParagraphSpacingInserter());
        registerInserter(ToolbarAction.PARAGRAPH_DECREASE_INDENT, new ParagraphDecreaseIndentInserter());
        registerInserter(ToolbarAction.PARAGRAPH_INCREASE_INDENT, new ParagraphIncreaseIndentInserter());
        registerInserter(ToolbarAction.IMPORTER, new ImporterInserter());
        registerInserter(ToolbarAction.EXPORTER, new ExporterInserter());
    }

    @Override
    public void registerInserter(String tool, ToolbarActionInserter toolbarActionInserter) {
        // A second registration under the same name replaces the first, since HashMap.put keeps
        // one value per key.
        _adderMap.put(tool, toolbarActionInserter);
    }

    @Override
    public void registerInserter(ToolbarAction toolbarAction, ToolbarActionInserter toolbarActionInserter) {
        registerInserter(toolbarAction.toString(), toolbarActionInserter);
    }

    @Override
    public ToolbarActionInserter getInserter(String tool) {
        // Returns null for a name with no registered inserter.
        return _adderMap.get(tool);
    }
}
