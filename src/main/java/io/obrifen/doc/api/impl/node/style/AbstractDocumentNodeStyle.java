package io.obrifen.doc.api.impl.node.style;

import io.obrifen.doc.api.DocumentNodeStyle;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;

/**
 * Base of every style. Two styles are equal when they are of the same class and their JSON
 * properties are equal.
 */
public abstract class AbstractDocumentNodeStyle implements DocumentNodeStyle {

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return ObjectMapperUtil.toJSON(this).equals(ObjectMapperUtil.toJSON(o));
    }

    @Override
    public int hashCode() {
        return ObjectMapperUtil.toJSON(this).hashCode();
    }
}
