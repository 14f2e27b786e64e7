/*
 * Stacks a container's visible children top to bottom, each at its preferred height and the full
 * inner width. Its size methods sum the children's heights and take their widest width.
 */
package ch.beldador.compos;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Ordnet die sichtbaren Teile einer Maske untereinander an, jeden in seiner bevorzugten Höhe und in
 * der ganzen Breite.
 */
public class FormLayout implements LayoutManager {

	/**
	 * No bookkeeping is needed because the layout reads the container's children directly.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, false);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, true);
	}

	/**
	 * Hidden children are skipped. For example, visible children of 100x20 and 150x30 with 5-pixel
	 * insets on every side give 160x60.
	 */
	private Dimension size(Container parent, boolean minimum) {
		int width = 0, height = 0;
		for (Component c : parent.getComponents()) {
			if (!c.isVisible()) continue;
			Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
			width = Math.max(width, d.width);
			height += d.height;
		}
		Insets in = parent.getInsets();
		return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int y = in.top;
		// Every child gets the whole inner width regardless of its own preferred width. Any height
		// left over stays empty below the last child.
		int width = parent.getWidth() - in.left - in.right;
		for (Component c : parent.getComponents()) {
			if (!c.isVisible()) continue;
			int height = c.getPreferredSize().height;
			c.setBounds(in.left, y, width, height);
			y += height;
		}
	}
}
