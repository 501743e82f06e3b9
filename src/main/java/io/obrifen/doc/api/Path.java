package io.obrifen.doc.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.impl.node.PageType;

import java.util.Arrays;
import java.util.Objects;

/**
 * An immutable path locating a node on a document level.
 * <p>
 * Paths always start with the index of a section. A path having only one number, represents the location of a
 * node at document level. A section can have a path to locate a node in header or footer with associated page
 * type for locating a specific header or footer defined using section page layout
 * configuration. Anything following paths are locations relative to there respective section, header or
 * footer.
 * <ul>
 *     <li>
 * For example: "Path.of(2)" locates a node at the third root level node level. "Path.of(2, 5)" locates the
 * sixth child of the third root level node. "Path.ofHeader(1, pageType, 0, 2)" locates the
 * third child of the first node of the header defined for the second section and the given page type.
 *     </li>
 *     <li>
 * For the root node, path contains a special value to locate: {@link #of()}.
 *     </li>
 * </ul>
 */
public class Path implements Comparable<Path> {
    /**
     * The root is marked by section index -1 with an empty relative path; the public factories
     * reject other negative indices, so only of() and of(-1) yield it.
     */
    private static final Path ROOT = new Path(-1, false, false, null);

    private final int _sectionIndex;
    private final boolean _inHeader;
    private final boolean _inFooter;
    private final PageType _pageType;
    private final int[] _relativePath;

    @JsonCreator
    private Path(@JsonProperty("sectionIndex") int sectionIndex,
                 @JsonProperty("inHeader") boolean inHeader,
                 @JsonProperty("inFooter") boolean inFooter,
                 @JsonProperty("pageType") PageType pageType,
                 @JsonProperty("relativePath") int... relativePath) {
        _sectionIndex = sectionIndex;
        _inHeader = inHeader;
        _inFooter = inFooter;
        _pageType = pageType;
        // The array is kept as given, not copied; a caller passing its own array to the Jackson
        // creator shares it, so the factories must not hand it out mutable.
        _relativePath = relativePath;
    }

    /**
     * Returns a root path.
     * @return the root path.
     */
    public static Path of() {
        return ROOT;
    }

    /**
     * Returns a path to locate in a body.
     *
     * @param sectionIndex   index of the section where to locate the node.
     * @param relativePath indices to locate the node at a given relative depth location.
     * @return a path to locate in a body, or {@code null} if any arguments are {@code < 0}.
     */
    public static Path of(int sectionIndex, int... relativePath) {
        // Path.of(-1) with no indices returns the shared root instead of null, so the negative
        // check below never sees this case.
        if (sectionIndex == ROOT.getSectionIndex() && relativePath.length == 0) {
            return ROOT;
        }
        if (anyNegative(sectionIndex, relativePath)) {
            return null;
        }
        return new Path(sectionIndex, false, false, null, relativePath);
    }

    /**
     * Returns a path to locate in a header.
     *
     * @param sectionIndex   index of the section where to locate the node.
     * @param pageType     page type of the header containing the node.
     * @param relativePath indices to locate the node at a given relative depth location.
     * @return a path to locate in a header, or {@code null} if any arguments are {@code < 0}.
     */
    public static Path ofHeader(int sectionIndex, PageType pageType, int... relativePath) {
        if (anyNegative(sectionIndex, relativePath)) {
            return null;
        }
        return new Path(sectionIndex, true, false, pageType, relativePath);
    }

    /**
     * Returns a path to locate in a footer.
     *
     * @param sectionIndex   index of the section where to locate the node.
     * @param pageType     page type of the footer containing the node.
     * @param relativePath indices to locate the node at a given relative depth location.
     * @return a path to locate in a footer, or {@code null} if any arguments are {@code < 0}.
     */
    public static Path ofFooter(int sectionIndex, PageType pageType, int... relativePath) {
        if (anyNegative(sectionIndex, relativePath)) {
            return null;
        }
        return new Path(sectionIndex, false, true, pageType, relativePath);
    }

    private static boolean anyNegative(int sectionIndex, int... relativePath) {
        // Any negative entry, such as Path.of(0, 2, -1), makes the factory return null rather than
        // throw.
        return sectionIndex < 0 || Arrays.stream(relativePath).anyMatch(i -> i < 0);
    }

    /**
     * @return the index of the section of the node location.
     */
    public int getSectionIndex() {
        return _sectionIndex;
    }

    public boolean isInHeader() {
        return _inHeader;
    }

    public boolean isInFooter() {
        return _inFooter;
    }

    public PageType getPageType() {
        return _pageType;
    }

    @JsonIgnore
    public int getDepth() {
        return _relativePath.length;
    }

    public int[] getRelativePath() {
        // A copy is returned so callers cannot alter this immutable path.
        return Arrays.copyOf(_relativePath, _relativePath.length);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Path path = (Path) o;
        // The page type is compared by identity, which matches equals for an enum.
        return _sectionIndex == path._sectionIndex && _inHeader == path._inHeader && _inFooter == path._inFooter
            && _pageType == path._pageType && Arrays.equals(_relativePath, path._relativePath);
    }

    @Override
    public int compareTo(Path o) {
        // compare sections
        if (_sectionIndex != o._sectionIndex) {
            return Integer.compare(_sectionIndex, o._sectionIndex);
        }
        // within a section, its headers come before its body and the body before its footers
        int part = (_inHeader ? 0 : _inFooter ? 2 : 1) - (o._inHeader ? 0 : o._inFooter ? 2 : 1);
        if (part != 0) {
            return part;
        }
        if (_pageType != o._pageType) {
            return _pageType == null ? -1 : o._pageType == null ? 1 : _pageType.compareTo(o._pageType);
        }
        // find first difference
        for (int i = 0; i < Math.min(_relativePath.length, o._relativePath.length); i++) {
            if (_relativePath[i] != o._relativePath[i]) {
                return Integer.compare(_relativePath[i], o._relativePath[i]);
            }
        }

        // a path and the paths below it compare as 0, so a node's ancestors count as within a range
        // that starts or ends at the node
        return 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_sectionIndex, _inHeader, _inFooter, _pageType, Arrays.hashCode(_relativePath));
    }

    @Override
    public String toString() {
        String s = "Path.of(" + _sectionIndex;
        if (isInHeader()) {
            s = "Path.ofHeader(" + _sectionIndex + ", " + _pageType;
        } else if (isInFooter()) {
            s = "Path.ofFooter(" + _sectionIndex + ", " + _pageType;
        }
        // The relative path is printed as an array, giving for example "Path.of(2, [5])".
        return s + ", " + Arrays.toString(_relativePath) + ")";
    }

    @JsonIgnore
    public int getLastIndex() {
        // With no relative path the node sits directly under the root, so its index is the section
        // index; the root and header or footer containers have no index among siblings and give
        // -1.
        if (getDepth() == 0) {
            // it is a child of a section: specific code
            return ROOT.equals(this) || _inHeader || _inFooter ? -1 : _sectionIndex;
        }
        // we have an index of the current node in his parent
        return _relativePath[_relativePath.length - 1];
    }

    @JsonIgnore
    public Path getParent() {
        if (ROOT.equals(this)) {
            return null;
        }
        // A header or footer container hangs under its section, so its parent is the section's
        // body path; a section's parent is the root.
        if (getDepth() == 0) {
            // it is a child of a section: specific code
            return _inHeader || _inFooter ? Path.of(_sectionIndex) : ROOT;
        }
        // we have an index of the current node in his parent: we only have to remove the last part of the relativePath
        int[] newRelativePath = Arrays.copyOf(_relativePath, _relativePath.length - 1);
        // The header, footer and page type are carried over, so the parent stays in the same
        // header or footer.
        return new Path(_sectionIndex, _inHeader, _inFooter, _pageType, newRelativePath);
    }

    private Path getSibling(int delta) {
        // Sections step by section index, as Path.of(2) to Path.of(3); the root, header or footer
        // containers and the section before the first have no siblings and give null.
        if (getDepth() == 0) {
            // it is a child of a section: specific code
            return ROOT.equals(this) || _inHeader || _inFooter || _sectionIndex + delta < 0 ? null
                : Path.of(_sectionIndex + delta);
        }
        // we have an index of the current node in his parent: we only have to add / remove 1 at the last part of the relativePath
        int[] newRelativePath = Arrays.copyOf(_relativePath, _relativePath.length);
        // No bounds are checked here: the previous sibling of index 0 gets -1, unlike the
        // factories, which return null.
        newRelativePath[newRelativePath.length - 1] += delta;
        return new Path(_sectionIndex, _inHeader, _inFooter, _pageType, newRelativePath);
    }

    @JsonIgnore
    public Path getPreviousSibling() {
        return getSibling(-1);
    }

    @JsonIgnore
    public Path getNextSibling() {
        return getSibling(+1);
    }

    public Path getChild(int childIndex) {
        if (ROOT.equals(this)) {
            // A child of the root is a section, located by section index alone.
            return Path.of(childIndex);
        }
        // we only add the child index to the relativePath
        int[] newRelativePath = Arrays.copyOf(_relativePath, _relativePath.length + 1);
        newRelativePath[newRelativePath.length - 1] = childIndex;
        return new Path(_sectionIndex, _inHeader, _inFooter, _pageType, newRelativePath);
    }

    public Path withRelativePath(int... relativePath) {
        // Only the relative path is replaced; section, header, footer and page type are kept, and
        // negative entries are not rejected.
        return new Path(_sectionIndex, _inHeader, _inFooter, _pageType, relativePath);
    }
}
