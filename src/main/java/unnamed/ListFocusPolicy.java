package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.List;

/**
 * Tab order in the order of the list; components that can't take the focus are skipped.
 */
final class ListFocusPolicy extends FocusTraversalPolicy {

	private final List<Component> order;

	ListFocusPolicy(final List<Component> order) {
		this.order = order;
	}

	private Component step(final Component from, final int direction) {
		final int size = this.order.size();
		int index = this.order.indexOf(from);
		if (index < 0) {
			index = direction > 0 ? -1 : size;
		}
		for (int i = 0; i < size; i++) {
			index = (index + direction + size) % size;
			final Component c = this.order.get(index);
			if (c.isEnabled() && c.isShowing() && c.isFocusable()) {
				return c;
			}
		}
		return null;
	}

	@Override
	public final Component getComponentAfter(final Container root, final Component component) {
		return step(component, 1);
	}

	@Override
	public final Component getComponentBefore(final Container root, final Component component) {
		return step(component, -1);
	}

	@Override
	public final Component getFirstComponent(final Container root) {
		return step(null, 1);
	}

	@Override
	public final Component getLastComponent(final Container root) {
		return step(null, -1);
	}

	@Override
	public final Component getDefaultComponent(final Container root) {
		return getFirstComponent(root);
	}
}
