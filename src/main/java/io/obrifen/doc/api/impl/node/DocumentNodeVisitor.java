/*
 * Visitor over the document node tree: node classes' accept methods call the visit overload for
 * their own class, and each overload falls back to defaultVisit, so an implementation overrides
 * only the types it handles.
 */
package io.obrifen.doc.api.impl.node;

public interface DocumentNodeVisitor<R> {
	/**
	 * Descends through visitChildren and returns null, dropping any results the children produce.
	 */
	default R defaultVisit(AbstractDocumentNode<?, ?, ?> node) {
		node.visitChildren(this);
		return null;
	}

	default R visit(RootNode node) {
		return defaultVisit(node);
	}

	default R visit(SectionNode node) {
		return defaultVisit(node);
	}

	default R visit(PageBreakNode node) {
		return defaultVisit(node);
	}

	default R visit(HeaderNode node) {
		return defaultVisit(node);
	}

	default R visit(FooterNode node) {
		return defaultVisit(node);
	}

	default R visit(PageNumberNode node) {
		return defaultVisit(node);
	}

	default R visit(ParagraphNode node) {
		return defaultVisit(node);
	}

	default R visit(ComponentNode node) {
		return defaultVisit(node);
	}

	default R visit(TextNode node) {
		return defaultVisit(node);
	}

	default R visit(HorizontalRuleNode node) {
		return defaultVisit(node);
	}

	default R visit(TableNode node) {
		return defaultVisit(node);
	}

	default R visit(TableRowNode node) {
		return defaultVisit(node);
	}

	default R visit(TableCellNode node) {
		return defaultVisit(node);
	}
}
