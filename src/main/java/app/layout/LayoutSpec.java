/*
 * Bundles a layout's integer positions, step and bounds, an index array and a LayoutState into one
 * value whose final fields are set once by the constructor.
 */
package app.layout;

import state.LayoutState;

public final class LayoutSpec {
    public final int offset;
    public final int size;
    public final int start;
    public final int stride;
    public final int limit;
    /**
     * The caller's array is stored as passed, not copied, so later changes to its elements show
     * through here.
     */
    public final int[] indices;
    public final int end;
    public final LayoutState state;

    /**
     * Parameters come in a different order from the field declarations, so callers must match this
     * signature, not the field list.
     */
    public LayoutSpec(int start, int end, int[] indices, int stride, int offset, int limit, int size, LayoutState layoutState) {
        this.start = start;
        this.indices = indices;
        this.end = end;
        this.stride = stride;
        this.offset = offset;
        this.limit = limit;
        this.size = size;
        this.state = layoutState;
    }
}
