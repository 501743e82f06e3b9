/*
 * Builds paragraph edits as a fluent chain: each method returns a new command made from this one
 * with one more action on the paragraphs the finder returns. The text, removeText and
 * offset-taking component methods resolve their offsets against ParagraphView.getText(), where
 * each component counts as the ComponentNode placeholder. They walk the children, rebuilding that
 * text in a StringBuilder to map a paragraph offset to a node and a local offset. The range form
 * of style counts text nodes only.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.impl.node.ComponentNode;
import io.obrifen.doc.api.impl.node.DocumentNodeVisitor;
import io.obrifen.doc.api.impl.node.InlineNode;
import io.obrifen.doc.api.impl.node.PageNumberNode;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.TextNode;
import io.obrifen.doc.api.impl.node.style.ComponentStyle;
import io.obrifen.doc.api.impl.node.style.ComponentStyle.TextWrap;
import io.obrifen.doc.api.impl.node.style.ParagraphStyle;
import io.obrifen.doc.api.impl.node.style.TextStyle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.function.UnaryOperator;

import org.zkoss.util.Pair;
import org.zkoss.zk.ui.Component;

public class ParagraphCommand extends BlockCommand<ParagraphNode> {

    protected ParagraphCommand(BiFunction<DocumentModel, Point, List<ParagraphNode>> finder) {
        super(finder);
    }

    protected ParagraphCommand(boolean atSelection, BiFunction<DocumentModel, Point, List<ParagraphNode>> finder) {
        super(atSelection, finder);
    }

    protected ParagraphCommand(Command<ParagraphNode> command) {
        super(command);
    }
    
    /**
     * The action is added to a new command built from this one, not to this one, so each call in a
     * chain yields a distinct command.
     */
    private ParagraphCommand withAction(Consumer<ParagraphNode> consumer) {
        ParagraphCommand command = new ParagraphCommand(this);
        command.addAction(consumer);
        return command;
    }
    
    /**
     * Appends to the last child when it is a text node, so no extra text run is created; after a
     * component or page number, a new TextNode is added.
     */
    public ParagraphCommand text(String text) {
        return withAction(paragraph -> {
            InlineNode<?> lastNode = paragraph.getChild(paragraph.getChildCount()-1);
            if (lastNode instanceof TextNode) {
                TextNode lastTextNode = (TextNode) lastNode;
                lastTextNode.addText(lastTextNode.getText().length(), text);
            } else {
                paragraph.addChild(new TextNode(text));
            }
        });
    }
    
    /**
     * Inserts into the first text node whose range contains the offset, inclusive at both ends, so
     * an offset on a boundary goes to the earlier node. For example, with runs "ab" and "cd" and
     * offset 2, the text goes at the end of "ab". If no text node covers the offset, nothing is
     * inserted.
     */
    public ParagraphCommand text(ToIntFunction<String> offset, String text) {
        return withAction(paragraph -> {
            StringBuilder builder = new StringBuilder();
            int startOffset = offset.applyAsInt(new ParagraphView(paragraph).getText());
            for (int i=0; i<paragraph.getChildCount(); i++) {
                InlineNode<?> child = paragraph.getChild(i);
                if (child instanceof TextNode) {
                    TextNode node = (TextNode) child;
                    int nodeStart = builder.length();
                    int nodeEnd = builder.append(node.getText()).length();
                    if (nodeStart <= startOffset && startOffset <= nodeEnd) {
                        node.addText(startOffset-nodeStart, text);
                        return;
                    }
                } else if (child instanceof ComponentNode) {
                    builder.append(ComponentNode.PLACEHOLDER);
                }
            }
        });
    }

    /**
     * The offsets function returns the range x to y over the paragraph text. A text node is
     * removed whole or trimmed at its head, tail or middle, depending on overlap; a component is
     * removed only when fully covered. For example, runs "hello" (0..5) and "world" (5..10) with
     * x=3 and y=7 become "hel" and "rld".
     */
    public ParagraphCommand removeText(Function<String, Pair<Integer, Integer>> offsets) {
        return withAction(paragraph -> {
            StringBuilder builder = new StringBuilder();
            Pair<Integer, Integer> pair = offsets.apply(new ParagraphView(paragraph).getText());
            for (int i=0; i<paragraph.getChildCount(); i++) {
                InlineNode<?> child = paragraph.getChild(i);
                int nodeStart = builder.length();
                if (child instanceof TextNode) {
                    TextNode node = (TextNode) child;
                    int nodeEnd = builder.append(node.getText()).length();
                    if (pair.x <= nodeStart && nodeEnd <= pair.y) {
                        paragraph.removeChild(node);
                        // Removal shifts the next child into index i, so i steps back. The builder
                        // already holds the removed text, so later offsets still refer to the
                        // original text.
                        i--;
                    } else if (pair.x <= nodeStart && nodeStart < pair.y) {
                        node.removeText(0, pair.y-nodeStart);
                    } else if (pair.x < nodeEnd && nodeEnd <= pair.y) {
                        node.removeText(pair.x-nodeStart, nodeEnd-nodeStart);
                    } else if (nodeStart < pair.x && pair.y < nodeEnd) {
                        node.removeText(pair.x-nodeStart, pair.y-nodeStart);
                    } else if (pair.y <= nodeStart) {
                        break;
                    }
                } else if (child instanceof ComponentNode) {
                    int nodeEnd = builder.append(ComponentNode.PLACEHOLDER).length();
                    if (pair.x <= nodeStart && nodeEnd <= pair.y) {
                        paragraph.removeChild(child);
                        i--;
                    }
                }
            }
            // A fully emptied paragraph gets an empty text node, so it keeps at least one child.
            if (paragraph.getChildCount() == 0) {
                paragraph.addChild(new TextNode(""));
            }
        });
    }
    
    public ParagraphCommand component(Component component) {
        return component(component, UnaryOperator.identity());
    }
    
    /**
     * Inline and break-text components are appended with an empty text node after them, which
     * gives a text position past the component. Other wraps are put first in the paragraph and get
     * no text node.
     */
    public ParagraphCommand component(Component component,
            UnaryOperator<ComponentStyle> mapper) {
        return withAction(paragraph -> {
            ComponentStyle style = mapper.apply(ComponentStyle.DEFAULT);
            TextWrap wrap = style.getTextWrap();
            ComponentNode componentNode = new ComponentNode(component, style);
            if (TextWrap.INLINE.equals(wrap) || TextWrap.BREAK_TEXT.equals(wrap)) {
                paragraph.addChild(componentNode);
                paragraph.addChild(new TextNode(""));
            } else {
                // add the component as the first child of the paragraph
                paragraph.addChild(0, componentNode);
            }
        });
    }
    
    public ParagraphCommand component(ToIntFunction<String> offset, Component component) {
        return component(offset, component, UnaryOperator.identity());
    }
    
    public ParagraphCommand component(ToIntFunction<String> offset, Component component,
            UnaryOperator<ComponentStyle> mapper) {
        // The style is resolved once, when the command is built, not per paragraph. For other
        // wraps, the offset is ignored and the appending form is used.
        ComponentStyle style = mapper.apply(ComponentStyle.DEFAULT);
        TextWrap wrap = style.getTextWrap();
        if (TextWrap.INLINE.equals(wrap) || TextWrap.BREAK_TEXT.equals(wrap)) {
            return withAction(paragraph -> {
                StringBuilder builder = new StringBuilder();
                int startOffset = offset.applyAsInt(new ParagraphView(paragraph).getText());
                for (int i=0; i<paragraph.getChildCount(); i++) {
                    InlineNode<?> child = paragraph.getChild(i);
                    if (child instanceof TextNode) {
                        TextNode node = (TextNode) child;
                        int nodeStart = builder.length();
                        int nodeEnd = builder.append(node.getText()).length();
                        if (nodeStart <= startOffset && startOffset <= nodeEnd) {
                            // The split leaves the text before the offset at index i, so the
                            // component at i+1 sits between the two halves; no empty text node is
                            // added here.
                            paragraph.splitChildToPreviousChild(i, startOffset-nodeStart);
                            paragraph.addChild(i+1, new ComponentNode(component, style));
                            return;
                        }
                    } else if (child instanceof ComponentNode) {
                        builder.append(ComponentNode.PLACEHOLDER);
                    }
                }
            });
        } else {
            return component(component, mapper);
        }
    }

    /**
     * Like an inline component, the page number is followed by an empty text node.
     */
    public ParagraphCommand pageNumber() {
        return withAction(paragraph -> {
            paragraph.addChild(new PageNumberNode());
            paragraph.addChild(new TextNode(""));
        });
    }

    public ParagraphCommand style(UnaryOperator<ParagraphStyle> mapper) {
        return withAction(paragraph -> paragraph.setStyle(mapper.apply(paragraph.getStyle())));
    }

    /**
     * Offsets count text-node text only, because only visit(TextNode) appends to the builder.
     * Splits are queued and run after the walk, so the tree is not changed during the visit. For
     * example, runs "abc" and "def" with range 1..5 style "bc" and "de".
     */
    public ParagraphCommand style(int startOffset, int endOffset, UnaryOperator<TextStyle> mapper) {
        return withAction(paragraph -> {
            // A set, as the end and start splits of one node both add its middle part
            Set<TextNode> texts = new LinkedHashSet<>();
            List<Runnable> runnables = new ArrayList<>();
            paragraph.accept(new DocumentNodeVisitor<Void>() {
                private final StringBuilder _builder = new StringBuilder();
                @Override
                public Void visit(TextNode node) {
                    int nodeStart = _builder.length();
                    int nodeEnd = _builder.append(node.getText()).length();
                    // The overlap test covers three cases: the range lies inside the node, the
                    // node starts inside the range, or the node ends inside the range.
                    if (nodeStart <= startOffset && endOffset <= nodeEnd
                            || startOffset <= nodeStart && nodeStart < endOffset
                            || startOffset < nodeEnd && nodeEnd <= endOffset) {
                        int runnableCount = runnables.size();
                        if (endOffset < nodeEnd) {
                            ParagraphNode parent = node.getParent();
                            runnables.add(() -> {
                                // The index is taken when the split runs, after a start split in
                                // an earlier node has moved this one along.
                                int index = parent.getChildIndex(node);
                                parent.splitChildToPreviousChild(index, endOffset-nodeStart);
                                texts.add((TextNode) parent.getChild(index));
                            });
                        }
                        if (nodeStart < startOffset) {
                            ParagraphNode parent = node.getParent();
                            int index = parent.getChildIndex(node);
                            runnables.add(() -> {
                                parent.splitChildToPreviousChild(index, startOffset-nodeStart);
                                texts.add((TextNode) parent.getChild(index + 1));
                            });
                        }
                        // A node that needs no split lies wholly inside the range and is styled as
                        // it is.
                        if (runnables.size() == runnableCount) {
                            texts.add(node);
                        }
                    }
                    return DocumentNodeVisitor.super.visit(node);
                }
            });
            runnables.forEach(Runnable::run);
            texts.forEach(text -> text.setStyle(mapper.apply(text.getStyle())));
        });
    }
    
    public ParagraphCommand attr(Object key, Object value) {
        return withAction(paragraph -> paragraph.addAttribute(key, value));
    }

    public ParagraphCommand removeAttr(Object key) {
        return withAction(paragraph -> paragraph.removeAttribute(key));
    }
    
}
