package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.Point;
import io.obrifen.doc.api.impl.model.DefaultDocumentModel;
import io.obrifen.doc.api.impl.node.BlockNode;
import io.obrifen.doc.api.impl.node.FooterNode;
import io.obrifen.doc.api.impl.node.HeaderNode;
import io.obrifen.doc.api.impl.node.PageType;
import io.obrifen.doc.api.impl.node.SectionNode;
import io.obrifen.doc.api.impl.node.style.SectionStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * Represents an action that can be applied to a section node in a document, such as setting
 * headers and footers, and setting the style of the section.
 * 
 */
public class SectionCommand extends Command<SectionNode> {
    /**
     * Creates a new section action with the given finder. The finder is used to find the section
     * nodes that this action should be applied to.
     * 
     * @param finder the finder
     */
    protected SectionCommand(BiFunction<DocumentModel, Point, List<SectionNode>> finder) {
        super(finder);
    }

    /**
     * Creates a new section action with the given finder and whether to apply the action to the
     * selected node only.
     * 
     * @param atSelection whether to apply the action to the selected node only
     * @param finder      the finder
     */
    protected SectionCommand(boolean atSelection, BiFunction<DocumentModel, Point, List<SectionNode>> finder) {
        super(atSelection, finder);
    }

    protected SectionCommand(Command<SectionNode> command) {
        super(command);
    }

    /**
     * Each builder call copies this command and adds one action to the copy, so the receiver is
     * never changed and a shared base command can be extended in several directions.
     */
    private SectionCommand withAction(Consumer<SectionNode> consumer) {
        SectionCommand action = new SectionCommand(this);
        action.addAction(consumer);
        return action;
    }

    /**
     * Adds a header to the section.
     * 
     * @param type     the type of the page
     * @param commands the block actions that contain the header content
     * @return the new section action with the header set
     */
    public SectionCommand header(PageType type, BlockCommand<?>... commands) {
        // The header blocks are built inside the action, against the model of the section being
        // changed, so they are created anew each time the command runs on a section.
        return withAction(section -> {
            DefaultDocumentModel model = section.getModel();
            var blocks = new ArrayList<BlockNode<?, ?>>();

            for (var command : commands) {
                // Each block command runs with a null point, and every block it returns is kept in
                // argument order; with no commands the header holds no blocks.
                blocks.addAll(command.execute(model, null));
            }

            // This replaces any header already set for this page type rather than appending to it.
            section.setHeader(type, new HeaderNode(blocks));
        });
    }

    /**
     * Removes a header from the section.
     * 
     * @param type the type of the page
     * @return the new section action with the header removed
     */
    public SectionCommand removeHeader(PageType type) {
        // Setting null for the page type is how a header is cleared; the other page types keep
        // their headers.
        return withAction(section -> section.setHeader(type, null));
    }

    /**
     * Adds a footer to the section.
     * 
     * @param type     the type of the page
     * @param commands the block actions that contain the footer content
     * @return the new section action with the footer set
     */
    public SectionCommand footer(PageType type, BlockCommand<?>... commands) {
        // Built per section from that section's model, like the header, so each section gets its
        // own footer nodes.
        return withAction(section -> {
            DefaultDocumentModel model = section.getModel();
            var blocks = new ArrayList<BlockNode<?, ?>>();

            for (var command : commands) {
                blocks.addAll(command.execute(model, null));
            }

            // This replaces any footer already set for this page type.
            section.setFooter(type, new FooterNode(blocks));
        });
    }

    /**
     * Removes a footer from the section.
     * 
     * @param type the type of the page
     * @return the new section action with the footer removed
     */
    public SectionCommand removeFooter(PageType type) {
        // Only the footer for this page type is cleared.
        return withAction(section -> section.setFooter(type, null));
    }

    /**
     * Sets the style of the section.
     * 
     * @param mapper a function that takes the current style of the section and returns the new
     *               style
     * @return the new section action with the new style
     */
    public SectionCommand style(UnaryOperator<SectionStyle> mapper) {
        // The mapper receives the current style and its result replaces it whole, so it must carry
        // over any fields it does not mean to change.
        return withAction(section -> section.setStyle(mapper.apply(section.getStyle())));
    }
}
