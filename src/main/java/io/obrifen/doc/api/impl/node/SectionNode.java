/*
 * Section container of blocks that also owns one header and one footer slot per page type, kept in
 * enum maps outside the child list. Setting a slot detaches the old node, attaches the new one
 * and, when a model is present, fires a SetNodeOperation keyed like defaultHeader or evenFooter.
 * Serialization and setHeadersAndFooters use these same keys, and headers and footers ask the
 * section for their page type.
 */
package io.obrifen.doc.api.impl.node;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

import io.obrifen.doc.api.impl.model.DefaultDocumentModel;
import io.obrifen.doc.api.impl.node.style.SectionStyle;
import io.obrifen.doc.api.impl.operation.SetNodeOperation;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionNode extends ContainerNode<RootNode, SectionStyle> {
	static final String TYPE = "section";

	/**
	 * A slot may hold null after setHeader or setFooter with null, and that null is still written
	 * out under its key.
	 */
	private final EnumMap<PageType, HeaderNode> _headers = new EnumMap<>(PageType.class);
	private final EnumMap<PageType, FooterNode> _footers = new EnumMap<>(PageType.class);

	public SectionNode() {
		this(SectionStyle.DEFAULT);
	}

	public SectionNode(SectionStyle style) {
		this(style, List.of());
	}

	public SectionNode(Collection<BlockNode<?, ?>> children) {
		this(SectionStyle.DEFAULT, children);
	}

	/**
	 * Every new section starts with a default header and footer, each holding one empty paragraph.
	 */
	public SectionNode(SectionStyle style, Collection<BlockNode<?, ?>> children) {
		super(style, children);
		setHeader(PageType.DEFAULT, new HeaderNode(List.of(new ParagraphNode(""))));
		setFooter(PageType.DEFAULT, new FooterNode(List.of(new ParagraphNode(""))));
	}

	@Override
	String getType() {
		return TYPE;
	}

	@JsonAnyGetter
	private Map<String, Object> getHeadersAndFooters() {
		Map<String, Object> map = new HashMap<>();
		_headers.forEach((k, v) -> map.put(k.name().toLowerCase() + "Header", v));
		_footers.forEach((k, v) -> map.put(k.name().toLowerCase() + "Footer", v));
		return map;
	}

	/**
	 * Sets the headers and footers that the map holds under the keys getHeadersAndFooters writes;
	 * each value is a node, its JSON map or null.
	 */
	public void setHeadersAndFooters(Map<?, ?> map) {
		// Only keys present in the map are applied: an absent key keeps the current node, while a
		// key mapped to null clears that slot.
		for (PageType type : PageType.values()) {
			String prefix = type.name().toLowerCase();
			if (map.containsKey(prefix + "Header")) {
				setHeader(type, (HeaderNode) toNode(map.get(prefix + "Header")));
			}
			if (map.containsKey(prefix + "Footer")) {
				setFooter(type, (FooterNode) toNode(map.get(prefix + "Footer")));
			}
		}
	}

	private static Object toNode(Object value) {
		// Map values are built into nodes by DefaultDocumentNodeFactory; anything else, null
		// included, passes through unchanged.
		return value instanceof Map ? DefaultDocumentNodeFactory.create((Map<?, ?>) value) : value;
	}

	public HeaderNode getHeader(PageType pageType) {
		return _headers.get(pageType);
	}

	public void setHeader(PageType type, HeaderNode node) {
		// The old node is detached before the new one is attached, and it is kept as the before
		// value of the operation.
		var oriNode = _headers.get(type);
		if (oriNode != null) {
			oriNode.setParent(null);
		}
		if (node != null) {
			node.setParent(this);
		}
		_headers.put(type, node);

		DefaultDocumentModel model = getModel();
		if (model == null) {
			return;
		}
		model.runBatch(() -> {
			// Setting the even header yields maps keyed evenHeader holding the old node and the
			// new one; HashMap is used because Map.of rejects the null either side may be.
			var key = type.name().toLowerCase() + "Header";
			Map<Object, Object> oriMap = new HashMap<>();
			oriMap.put(key, oriNode);
			Map<Object, Object> newMap = new HashMap<>();
			newMap.put(key, node);
			model.fireOperation(new SetNodeOperation(model.getPath(this), this, oriMap, newMap));
		});
	}

	public FooterNode getFooter(PageType type) {
		return _footers.get(type);
	}

	/**
	 * Mirrors setHeader for the footer slots, with the Footer key suffix.
	 */
	public void setFooter(PageType type, FooterNode node) {
		var oriNode = _footers.get(type);
		if (oriNode != null) {
			oriNode.setParent(null);
		}
		if (node != null) {
			node.setParent(this);
		}
		_footers.put(type, node);

		DefaultDocumentModel model = getModel();
		if (model == null) {
			return;
		}
		model.runBatch(() -> {
			var key = type.name().toLowerCase() + "Footer";
			Map<Object, Object> oriMap = new HashMap<>();
			oriMap.put(key, oriNode);
			Map<Object, Object> newMap = new HashMap<>();
			newMap.put(key, node);
			model.fireOperation(new SetNodeOperation(model.getPath(this), this, oriMap, newMap));
		});
	}

	/**
	 * Matches by identity, so an equal but distinct node is not found; returns null for a node in
	 * no slot.
	 */
	public PageType getPageType(HeaderNode node) {
		return _headers.entrySet().stream()
				.filter(e -> e.getValue() == node)
				.map(Map.Entry::getKey)
				.findFirst()
				.orElse(null);
	}

	public PageType getPageType(FooterNode node) {
		return _footers.entrySet().stream()
				.filter(e -> e.getValue() == node)
				.map(Map.Entry::getKey)
				.findFirst()
				.orElse(null);
	}

	@Override
	public <R> R accept(DocumentNodeVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
