package io.obrifen.doc.api;

import java.io.Serializable;

/**
 * Represents the style of a {@link DocumentNode}.
 */
public interface DocumentNodeStyle extends Serializable {
}
