/* Docpad.js

	The client side of io.obrifen.doc.ui.Docpad: it draws the model that the server sends and turns
	the user's edits into the server's operations, sent as onDocpadChange. The document is drawn again
	after each model update; edits made while the server has not answered the last change wait for it.
*/
(function () {

function withRelativePath(path, relativePath) {
	return {sectionIndex: path.sectionIndex, inHeader: path.inHeader, inFooter: path.inFooter,
		pageType: path.pageType, relativePath: relativePath};
}
function child(path, index) {
	return withRelativePath(path, path.relativePath.concat([index]));
}
function parent(path) {
	return withRelativePath(path, path.relativePath.slice(0, -1));
}
function sibling(path, delta) {
	var rel = path.relativePath.slice();
	rel[rel.length - 1] += delta;
	return withRelativePath(path, rel);
}
function selectOp(start, end) {
	return {type: 'set_selection', newProperties: {anchor: start, focus: end || start}};
}
function point(path, offset) {
	return {path: path, offset: offset};
}
function esc(s) {
	return zUtl.encodeXML(s == null ? '' : String(s));
}
function textStyle(t) {
	var deco = [];
	if (t.underline) deco.push('underline');
	if (t.strikethrough) deco.push('line-through');
	return 'font-weight:' + t.fontWeight + ';font-style:' + (t.italic ? 'italic' : 'normal')
		+ ';text-decoration:' + (deco.join(' ') || 'none')
		+ (t.subscript ? ';vertical-align:sub' : t.superscript ? ';vertical-align:super' : '')
		+ ';font-size:' + t.fontSize + 'px'
		+ (t.color ? ';color:' + t.color : '')
		+ (t.backgroundColor ? ';background-color:' + t.backgroundColor : '')
		+ ";font-family:'" + t.fontFamily + "'";
}
function cellStyle(cell) {
	var s = cell.background ? 'background-color:' + cell.background + ';' : '',
		borders = cell.borders || {};
	['top', 'right', 'bottom', 'left'].forEach(function (side) {
		var b = borders[side];
		if (b) s += 'border-' + side + ':' + b.size + 'px ' + b.style + ' ' + b.color + ';';
	});
	return s;
}
var NAVIGATION_KEYS = {33: 1, 34: 1, 35: 1, 36: 1, 37: 1, 38: 1, 39: 1, 40: 1};

docpad.Docpad = zk.$extends(zul.Widget, {
	_waiting: false,
	_backward: false,

	$init: function () {
		this.$supers(docpad.Docpad, '$init', arguments);
		this._queue = [];
		this._paths = {};
	},

	$define: {
		/** The root node of the model, in its JSON form. */
		model: function () {
			if (this.desktop)
				this._draw();
		},
		/** The model's selection, in the JSON form of a set_selection operation. */
		selection: function () {
			if (this.desktop)
				this._restoreSelection();
		}
	},

	getZclass: function () {
		return this._zclass != null ? this._zclass : 'z-docpad';
	},

	redraw: function (out) {
		out.push('<div', this.domAttrs_(), '>');
		for (var w = this.firstChild; w; w = w.nextSibling)
			w.redraw(out);
		out.push('<div id="', this.uuid, '-doc" class="', this.$s('document'),
			'" contenteditable="true" spellcheck="false"></div></div>');
	},

	bind_: function () {
		this.$supers(docpad.Docpad, 'bind_', arguments);
		this._domListeners = {
			beforeinput: this.proxy(this._doBeforeInput),
			mouseup: this.proxy(this._doMouseUp),
			keyup: this.proxy(this._doKeyUp),
			copy: this.proxy(this._doCopy),
			cut: this.proxy(this._doCut),
			paste: this.proxy(this._doPaste)
		};
		jq(this.$n('doc')).on(this._domListeners);
		zWatch.listen({onResponse: this});
		this._draw();
	},

	unbind_: function () {
		zWatch.unlisten({onResponse: this});
		jq(this.$n('doc')).off(this._domListeners);
		this.$supers(docpad.Docpad, 'unbind_', arguments);
	},

	onChildAdded_: function () {
		this.$supers(docpad.Docpad, 'onChildAdded_', arguments);
		if (this.desktop)
			this._placeContainers();
	},

	//-- drawing --//
	_key: function (path) {
		return path.sectionIndex + (path.inHeader ? 'h' : path.inFooter ? 'f' : 'b')
			+ (path.pageType || '') + ':' + path.relativePath.join('.');
	},

	_draw: function () {
		var n = this.$n(), doc = this.$n('doc');
		if (!doc || !this._model)
			return;
		// the containers of embedded components are kept while the document is drawn again
		jq(doc).find('.z-docpad-component > *').each(function () {
			n.appendChild(this);
		});
		var out = [], sections = this._model.children || [];
		this._paths = {};
		for (var i = 0; i < sections.length; i++)
			this._drawSection(out, sections[i], i);
		doc.innerHTML = out.join('');
		this._placeContainers();
		this._restoreSelection();
	},

	_placeContainers: function () {
		jq(this.$n('doc')).find('[data-container]').each(function () {
			var container = jq('#' + this.getAttribute('data-container'))[0];
			if (container && container.parentNode != this)
				this.appendChild(container);
		});
	},

	_drawSection: function (out, section, index) {
		var body = {sectionIndex: index, inHeader: false, inFooter: false, pageType: null, relativePath: []};
		out.push('<div class="', this.$s('page'), '" style="width:', section.pageWidth, 'cm;min-height:',
			section.pageHeight, 'cm;padding:', section.marginTop, 'cm ', section.marginRight, 'cm ',
			section.marginBottom, 'cm ', section.marginLeft, 'cm">');
		this._drawContainer(out, section.defaultHeader, 'header',
			{sectionIndex: index, inHeader: true, inFooter: false, pageType: 'default', relativePath: []}, index);
		this._drawContainer(out, section, 'body', body, index);
		this._drawContainer(out, section.defaultFooter, 'footer',
			{sectionIndex: index, inHeader: false, inFooter: true, pageType: 'default', relativePath: []}, index);
		out.push('</div>');
	},

	_drawContainer: function (out, node, cls, path, page) {
		if (!node)
			return;
		out.push('<div class="', this.$s(cls), '">');
		this._drawBlocks(out, node.children, path, page);
		out.push('</div>');
	},

	_drawBlocks: function (out, blocks, path, page) {
		for (var i = 0; blocks && i < blocks.length; i++)
			this._drawBlock(out, blocks[i], child(path, i), page);
	},

	_drawBlock: function (out, node, path, page) {
		switch (node.type) {
		case 'page-break':
			out.push('<div class="', this.$s('page-break'), '" contenteditable="false"></div>');
			break;
		case 'hr':
			out.push('<hr contenteditable="false"/>');
			break;
		case 'table':
			this._drawTable(out, node, path, page);
			break;
		default:
			this._drawParagraph(out, node, path, page);
		}
	},

	_drawTable: function (out, table, path, page) {
		out.push('<table style="margin-left:', table.marginLeft || 0, 'cm">');
		if (table.colSizes) {
			out.push('<colgroup>');
			table.colSizes.forEach(function (size) {
				out.push('<col style="width:', size, 'cm"/>');
			});
			out.push('</colgroup>');
		}
		var rows = table.children || [];
		for (var r = 0; r < rows.length; r++) {
			var row = rows[r], cells = row.children || [];
			out.push('<tr', row.size != null ? ' style="height:' + row.size + 'cm"' : '', '>');
			for (var c = 0; c < cells.length; c++) {
				out.push('<td colspan="', cells[c].colSpan, '" rowspan="', cells[c].rowSpan, '" style="',
					cellStyle(cells[c]), '">');
				this._drawBlocks(out, cells[c].children, child(child(path, r), c), page);
				out.push('</td>');
			}
			out.push('</tr>');
		}
		out.push('</table>');
	},

	_drawParagraph: function (out, paragraph, path, page) {
		var tag = /^(p|h[1-6])$/.test(paragraph.type) ? paragraph.type : 'p',
			inlines = paragraph.children || [],
			empty = !inlines.some(function (inline) {
				return inline.type || inline.text;
			});
		out.push('<', tag, ' style="text-align:', paragraph.align, ';padding-left:', paragraph.indent * 40,
			'px;line-height:', paragraph.lineHeight, '">');
		for (var i = 0; i < inlines.length; i++) {
			var inline = inlines[i], inlinePath = child(path, i);
			if (inline.type == 'component') {
				out.push('<span class="z-docpad-component" contenteditable="false" data-container="',
					inline.containerUuid, '"></span>');
			} else if (inline.type == 'page-number') {
				out.push('<span contenteditable="false">', page + 1, '</span>');
			} else {
				var key = this._key(inlinePath);
				this._paths[key] = inlinePath;
				out.push('<span data-key="', key, '" style="', esc(textStyle(inline)), '">', esc(inline.text),
					empty && i == inlines.length - 1 ? '<br/>' : '', '</span>');
			}
		}
		out.push('</', tag, '>');
	},

	//-- the DOM selection and the model's --//
	_runs: function () {
		return jq(this.$n('doc')).find('[data-key]').toArray();
	},

	/** The model point of a DOM position, or null. */
	_point: function (node, offset) {
		var doc = this.$n('doc');
		if (!node || !doc.contains(node))
			return null;
		var el = node.nodeType == 3 ? node.parentNode : node,
			run = el.closest('[data-key]');
		if (run && doc.contains(run))
			return point(this._paths[run.getAttribute('data-key')],
				node.nodeType == 3 ? offset : offset > 0 ? run.textContent.length : 0);
		// between elements: the first run after the position, else the last one before it
		var after = node.childNodes[offset], runs = this._runs(), found = null;
		for (var i = 0; i < runs.length; i++) {
			var r = runs[i];
			if (after && (after == r || after.contains(r)
					|| after.compareDocumentPosition(r) & Node.DOCUMENT_POSITION_FOLLOWING))
				return point(this._paths[r.getAttribute('data-key')], 0);
			if (!after && (node.contains(r) || node.compareDocumentPosition(r) & Node.DOCUMENT_POSITION_PRECEDING))
				found = r;
		}
		return found ? point(this._paths[found.getAttribute('data-key')], found.textContent.length) : null;
	},

	/** The DOM selection as a model range: {start, end}, in document order, and whether the user
	 * made it backwards (its focus at the start). */
	_range: function () {
		var sel = window.getSelection();
		if (!sel.rangeCount)
			return null;
		var r = sel.getRangeAt(0),
			start = this._point(r.startContainer, r.startOffset),
			end = this._point(r.endContainer, r.endOffset);
		return start && end ? {start: start, end: end, backward: !sel.isCollapsed
			&& sel.focusNode == r.startContainer && sel.focusOffset == r.startOffset} : null;
	},

	_run: function (path) {
		return jq(this.$n('doc')).find('[data-key="' + this._key(path) + '"]')[0];
	},

	_domPoint: function (pt) {
		var run = pt && this._run(pt.path), text = run && run.firstChild;
		if (!run)
			return null;
		return text && text.nodeType == 3 ? [text, Math.min(pt.offset, text.length)] : [run, 0];
	},

	_restoreSelection: function () {
		var np = this._selection && this._selection.newProperties, doc = this.$n('doc');
		if (!np || !doc)
			return;
		var anchor = this._domPoint(np.anchor), focus = this._domPoint(np.focus);
		if (!anchor || !focus)
			return;
		// the model keeps a range in document order; the direction the user made is kept here
		if (this._backward)
			window.getSelection().setBaseAndExtent(focus[0], focus[1], anchor[0], anchor[1]);
		else
			window.getSelection().setBaseAndExtent(anchor[0], anchor[1], focus[0], focus[1]);
	},

	//-- edits --//
	/** Does the action now, or after the server has answered the change sent last. */
	_do: function (action) {
		if (this._waiting)
			this._queue.push(action);
		else
			this._act(action);
	},

	onResponse: function (ctl, opts) {
		if (!opts || !opts.rtags || !opts.rtags['docpad' + this.uuid])
			return;
		this._waiting = false;
		var queue = this._queue;
		this._queue = [];
		while (queue.length) {
			var action = queue.shift();
			// typing that waited goes out as one insertion
			while (action.type == 'insertText' && queue.length && queue[0].type == 'insertText')
				action = {type: 'insertText', data: action.data + queue.shift().data};
			this._do(action);
		}
	},

	_send: function (operations, evtnm, data) {
		var opts = {toServer: true, rtags: {}};
		opts.rtags['docpad' + this.uuid] = 1;
		this.fire('onDocpadChange', {operations: operations}, opts);
		if (evtnm)
			this.fire(evtnm, data || {}, opts);
		this._waiting = true;
	},

	_act: function (action) {
		var r = action.range || this._range();
		if (!r)
			return;
		this._backward = r.backward;
		var ops = [], type = action.type;
		if (type == 'select') {
			ops.push(selectOp(r.start, r.end));
		} else if (type == 'insertText') {
			ops = this._removeRange(r);
			ops.push({type: 'insert_text', path: r.start.path, offset: r.start.offset, text: action.data});
			ops.push(selectOp(point(r.start.path, r.start.offset + action.data.length)));
		} else if (type == 'insertParagraph' || type == 'insertLineBreak') {
			ops = this._removeRange(r).concat(this._split(r.start));
		} else if (type == 'deleteContentBackward' || type == 'deleteContentForward') {
			ops = this._removeRange(r);
			ops = ops.length ? ops.concat([selectOp(r.start)])
				: this._deleteChar(r.start, type == 'deleteContentForward');
		} else {
			return;
		}
		if (ops.length || action.evt)
			this._send(ops, action.evt, action.data);
	},

	/** remove_text operations for the text of a range. */
	_removeRange: function (r) {
		var ops = [], runs = this._runs(), startKey = this._key(r.start.path), endKey = this._key(r.end.path),
			inRange = false;
		if (startKey == endKey && r.start.offset == r.end.offset)
			return ops;
		for (var i = 0; i < runs.length; i++) {
			var key = runs[i].getAttribute('data-key'), text = runs[i].textContent, from = 0, to = text.length;
			if (key == startKey) {
				inRange = true;
				from = r.start.offset;
			}
			if (!inRange)
				continue;
			if (key == endKey)
				to = r.end.offset;
			if (to > from)
				ops.push({type: 'remove_text', path: this._paths[key], offset: from, text: text.substring(from, to)});
			if (key == endKey)
				break;
		}
		return ops;
	},

	/** Enter: the text node is split at the point, then its paragraph after that text node. */
	_split: function (pt) {
		var rel = pt.path.relativePath, paragraph = parent(pt.path), next = sibling(pt.path, 1);
		return [
			{type: 'split_node', path: pt.path, position: pt.offset, properties: null},
			selectOp(point(next, 0)),
			{type: 'split_node', path: paragraph, position: rel[rel.length - 1] + 1, properties: null},
			selectOp(point(child(sibling(paragraph, 1), 0), 0))
		];
	},

	/** Backspace or Delete at a caret: a character of this run or its neighbour, or else the two
	 * paragraphs are joined. */
	_deleteChar: function (pt, forward) {
		var run = this._run(pt.path);
		if (!run)
			return [];
		var para = run.parentNode, runs = jq(para).children('[data-key]').toArray(),
			index = runs.indexOf(run), text = run.textContent;
		if (forward ? pt.offset < text.length : pt.offset > 0) {
			var at = forward ? pt.offset : pt.offset - 1;
			return [{type: 'remove_text', path: pt.path, offset: at, text: text.charAt(at)},
				selectOp(point(pt.path, at))];
		}
		var neighbour = runs[forward ? index + 1 : index - 1];
		if (neighbour && neighbour.textContent.length) {
			var path = this._paths[neighbour.getAttribute('data-key')],
				offset = forward ? 0 : neighbour.textContent.length - 1;
			return [{type: 'remove_text', path: path, offset: offset, text: neighbour.textContent.charAt(offset)},
				selectOp(forward ? pt : point(path, offset))];
		}
		// join this paragraph and the one before or after it
		var other = forward ? para.nextElementSibling : para.previousElementSibling,
			otherRuns = other && /^(P|H[1-6])$/.test(other.tagName) ? jq(other).children('[data-key]').toArray() : [];
		if (!otherRuns.length)
			return [];
		var paragraph = parent(pt.path);
		if (forward)
			return [{type: 'merge_node', path: sibling(paragraph, 1), position: para.children.length, properties: null},
				selectOp(pt)];
		var last = otherRuns[otherRuns.length - 1];
		return [{type: 'merge_node', path: paragraph, position: other.children.length, properties: null},
			selectOp(point(this._paths[last.getAttribute('data-key')], last.textContent.length))];
	},

	//-- DOM events --//
	_doBeforeInput: function (evt) {
		var e = evt.originalEvent;
		evt.preventDefault();
		this._do({type: e.inputType, data: e.data});
	},

	_doMouseUp: function () {
		this._do({type: 'select', range: this._range(), evt: 'onEditorMouseUp'});
	},

	_doKeyUp: function (evt) {
		if (NAVIGATION_KEYS[evt.keyCode])
			this._do({type: 'select', range: this._range()});
	},

	_doCopy: function () {
		this._do({type: 'select', range: this._range(), evt: 'onClipboardCopy'});
	},

	_doCut: function (evt) {
		var e = evt.originalEvent;
		e.clipboardData.setData('text/plain', window.getSelection().toString());
		evt.preventDefault();
		this._do({type: 'select', range: this._range(), evt: 'onClipboardCut'});
	},

	_doPaste: function (evt) {
		var e = evt.originalEvent;
		evt.preventDefault();
		this._do({type: 'select', range: this._range(), evt: 'onClipboardPaste',
			data: {text: e.clipboardData.getData('text/plain')}});
	},

	onDrop_: function (drag, evt) {
		var data = evt.data || {},
			pos = document.caretRangeFromPoint(data.pageX - window.scrollX, data.pageY - window.scrollY);
		this.fire('onDocpadDrop', zk.copy({dragged: drag.control,
			point: pos && this._point(pos.startContainer, pos.startOffset)}, data), {toServer: true});
	}
});

})();
