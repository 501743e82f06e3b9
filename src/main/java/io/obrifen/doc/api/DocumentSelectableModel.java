package io.obrifen.doc.api;

/**
 * A document model that can be selected.
 */
public interface DocumentSelectableModel {
    /**
     * Returns the selection of this document if any.
     *
     * @return Document selection or {@code null}.
     */
    DocumentRange getSelection();

    /**
     * Sets the selection of this document.
     *
     * @param selection The range to select in this document.
     */
    void setSelection(DocumentRange selection);
}
