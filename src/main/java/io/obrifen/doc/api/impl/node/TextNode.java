/*
 * Leaf text run holding a string and a style; it takes no children. addText and removeText edit
 * the string and, when attached, fire operations with the node's path, while the ranged setStyle
 * splits the run inside its paragraph so only the chosen part is restyled.
 */
package io.obrifen.doc.api.impl.node;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.impl.model.DefaultDocumentModel;
import io.obrifen.doc.api.impl.node.style.DefaultDocumentNodeStyleFactory;
import io.obrifen.doc.api.impl.node.style.TextStyle;
import io.obrifen.doc.api.impl.operation.AddTextOperation;
import io.obrifen.doc.api.impl.operation.RemoveTextOperation;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;

import java.util.List;

import org.zkoss.zk.ui.UiException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TextNode extends InlineNode<TextStyle> {
	private String _text;

	public TextNode(String text) {
		this(new TextStyle.Builder().build(), text);
	}

	@JsonCreator
	public TextNode(@JsonProperty("style") TextStyle style, @JsonProperty("text") String text) {
		super(style);
		_text = text;
	}

	@Override
	String getType() {
		return null;
	}

	public String getText() {
		return _text;
	}

	public void addText(int offset, String text) {
		// The offset must lie from 0 to the length; inserting "X" at 2 in "abcd" gives "abXcd".
		_text = _text.substring(0, offset) + text + _text.substring(offset);
		DefaultDocumentModel model = getModel();
		if (model != null) {
			model.fireOperation(new AddTextOperation(model.getPath(this), offset, text));
		}
	}

	public void removeText(int startOffset, int endOffset) {
		if (startOffset == endOffset) {
			return;
		}
		// Keeps the removed slice for the operation; removing 1 to 3 from "abcd" records "bc" and
		// leaves "ad".
		String removed = _text.substring(startOffset, endOffset);
		_text = _text.substring(0, startOffset) + _text.substring(endOffset);
		DefaultDocumentModel model = getModel();
		if (model != null) {
			model.fireOperation(new RemoveTextOperation(model.getPath(this), startOffset, removed));
		}
	}

	public void setStyle(int startOffset, int endOffset, TextStyle style) {
		// Returns early when the whole style already equals the new one, whatever the range.
		if (getStyle() != null && getStyle().equals(style)) {
			return;
		}
		DefaultDocumentModel model = getModel();
		Runnable action = () -> {
			ParagraphNode parent = getParent();
			TextNode node = this;
			int oriLength = _text.length();
			if (startOffset > 0) {
				parent.splitChildToPreviousChild(parent.getChildIndex(this), startOffset);
			}
			// The second split offset is relative to the shortened text: for "abcdef" with 2 to 4
			// this node holds "cdef", so splitting at 2 makes "cd" the previous sibling that gets
			// restyled and leaves "ef" here.
			if (endOffset > 0 && endOffset < oriLength) {
				parent.splitChildToPreviousChild(parent.getChildIndex(this),
						startOffset == 0
								? endOffset
								: endOffset - startOffset
				);
				node = (TextNode) parent.getChild(parent.getChildIndex(this) - 1);
			}
			node.setStyle(style);
		};
		if (model == null) {
			action.run();
		} else {
			model.runBatch(action);
		}
	}

	@Override
	@JsonIgnore
	public List<TextNode> getChildren() {
		return List.of();
	}

	@Override
	public void addChild(int index, TextNode child) {
		throw new UiException("TextNode cannot have children");
	}

	@Override
	public void removeChild(TextNode child) {
		throw new UiException("TextNode cannot have children");
	}

	@Override
	TextNode split(int position) {
		var style = getStyle() == null ? null : (TextStyle) DefaultDocumentNodeStyleFactory.create(
				ObjectMapperUtil.toJSON(getStyle()), getClass()
		);
		// Splitting "hello" at 2 returns a new "he" node and leaves "llo" here; the new node's
		// style is rebuilt from this style's JSON.
		var prev = new TextNode(style, _text.substring(0, position));
		_text = _text.substring(position);
		return prev;
	}

	@Override
	int merge(AbstractDocumentNode<?, ?, ?> node) {
		// Returns the old length, where the appended text starts; the other node's style is not
		// used.
		var position = _text.length();
		_text = _text + ((TextNode) node)._text;
		return position;
	}

	@Override
	public <R> R accept(DocumentNodeVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
