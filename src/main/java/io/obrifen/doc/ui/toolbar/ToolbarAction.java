/*
 * Names each toolbar tool; every constant carries a camel-case key that toString returns instead
 * of the constant name.
 */
package io.obrifen.doc.ui.toolbar;

public enum ToolbarAction {
	SEPARATOR("separator"),
	UNDO("undo"),
	REDO("redo"),
	FONT_FAMILY("fontFamily"),
	FONT_SIZE("fontSize"),
	FONT_BOLD("fontBold"),
	FONT_ITALIC("fontItalic"),
	FONT_UNDERLINE("fontUnderline"),
	FONT_STRIKETHROUGH("fontStrikethrough"),
	FONT_SUPERSCRIPT("fontSuperscript"),
	FONT_SUBSCRIPT("fontSubscript"),
	FONT_COLOR("fontColor"),
	FONT_BACKGROUND_COLOR("fontBackgroundColor"),
	ALIGN("align"),
	PARAGRAPH_TYPE("paragraphType"),
	PARAGRAPH_SPACING("paragraphSpacing"),
	PARAGRAPH_DECREASE_INDENT("paragraphDecreaseIndent"),
	PARAGRAPH_INCREASE_INDENT("paragraphIncreaseIndent"),
	IMPORTER("importer"),
	EXPORTER("exporter"),
	COPY("copy"),
	CUT("cut"),
	PASTE("paste"),
	PASTE_WITHOUT_FORMAT("pasteWithoutFormat"),


	/**
	 * The lone semicolon ends the constant list, so a new action can be added above it without
	 * changing the previous line.
	 */
	;

	private final String _name;

	ToolbarAction(String name) {
		this._name = name;
	}

	/**
	 * Returns the key rather than the constant name, so FONT_BOLD prints as "fontBold", while
	 * name() still gives "FONT_BOLD".
	 */
	@Override
	public String toString() {
		return this._name;
	}
}
