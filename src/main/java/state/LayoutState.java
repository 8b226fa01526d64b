package state;

/**
 * State attached to an app.layout.LayoutSpec.
 */
public class LayoutState {
}
