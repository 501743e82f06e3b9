/*
 * Page kinds for headers and footers; Jackson writes them as lowercase names and reads them back
 * by upper-casing before valueOf.
 */
package io.obrifen.doc.api.impl.node;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PageType {
	DEFAULT,
	EVEN,
	FIRST;

	@JsonValue
	private String toJsonValue() {
		return name().toLowerCase();
	}

	@JsonCreator
	private static PageType fromJsonValue(String value) {
		return PageType.valueOf(value.toUpperCase());
	}
}
