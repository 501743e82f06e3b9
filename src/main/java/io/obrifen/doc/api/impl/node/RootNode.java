/*
 * Top of the node tree: it holds sections, keeps the document model reference itself, and refuses
 * any parent.
 */
package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.DocumentNodeStyle;
import io.obrifen.doc.api.impl.model.DefaultDocumentModel;

import java.util.Collection;

import org.zkoss.zk.ui.UiException;

public class RootNode extends AbstractDocumentNode<AbstractDocumentNode<?, ?, ?>, SectionNode, DocumentNodeStyle> {
	static final String TYPE = "root";

	private DefaultDocumentModel _model;

	public RootNode() {
		super();
	}

	public RootNode(Collection<SectionNode> children) {
		super(children);
	}

	/**
	 * Returns the stored field, null until setModel is called.
	 */
	@Override
	public DefaultDocumentModel getModel() {
		return _model;
	}

	public void setModel(DefaultDocumentModel model) {
		_model = model;
	}

	@Override
	public void setParent(AbstractDocumentNode<?, ?, ?> parent) {
		// Always throws, so a root can never be placed under another node.
		throw new UiException("RootNode cannot have a parent");
	}

	@Override
	String getType() {
		return TYPE;
	}

	@Override
	public <R> R accept(DocumentNodeVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
