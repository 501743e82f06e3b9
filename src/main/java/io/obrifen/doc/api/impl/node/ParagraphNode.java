/*
 * Paragraph block whose children are inline nodes and whose style decides its type name. When a
 * new style changes that type, setStyle resets the font size of every text node below it, inside a
 * model batch when the paragraph is attached.
 */
package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.impl.model.DefaultDocumentModel;
import io.obrifen.doc.api.impl.node.style.ParagraphStyle;

import java.util.Collection;
import java.util.List;

public class ParagraphNode extends BlockNode<InlineNode<?>, ParagraphStyle> {
	public ParagraphNode() {
		this(new ParagraphStyle.Builder().setType(ParagraphStyle.Type.P).build());
	}

	public ParagraphNode(ParagraphStyle style) {
		super(style);
	}

	public ParagraphNode(Collection<InlineNode<?>> children) {
		this(new ParagraphStyle.Builder().setType(ParagraphStyle.Type.P).build(), children);
	}

	public ParagraphNode(ParagraphStyle style, Collection<InlineNode<?>> children) {
		super(style, children);
	}

	public ParagraphNode(String text) {
		this(List.of(new TextNode(text)));
	}

	@Override
	String getType() {
		return getStyle().getType().toString();
	}

	@Override
	public <R> R accept(DocumentNodeVisitor<R> visitor) {
		return visitor.visit(this);
	}

	@Override
	public void setStyle(ParagraphStyle style) {
		DefaultDocumentModel model = getModel();
		Runnable r = () -> {
			ParagraphStyle oriStyle = getStyle();
			super.setStyle(style);
			var type = style.getType();
			// Rescales only on a real type change: from no style to any type but P, or from one
			// type to another; a new style with the same type leaves font sizes alone.
			if (oriStyle == null && !ParagraphStyle.Type.P.equals(type)
					|| oriStyle != null && !oriStyle.getType().equals(style.getType())) {
				new DocumentNodeLazyIterator(this)
						.stream()
						.filter(TextNode.class::isInstance)
						.map(TextNode.class::cast)
						.forEach(textNode -> {
							var newStyle =
									textNode.getStyle().withFontSize(type.getFontSize());
							textNode.setStyle(newStyle);
						});
			}
		};
		// Detached paragraphs apply the change at once; attached ones run the same steps through
		// runBatch.
		if (model == null) {
			r.run();
		} else {
			model.runBatch(r);
		}
	}
}
