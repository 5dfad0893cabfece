/*
 * Lays out and paints a chart from a list of ChartModel items. paint clears the area, takes a
 * title row off the top and legend rows off the bottom, then gives each distinct axis span a strip
 * on the side its style names, leaving contentArea as the plot rectangle. Spans are drawn in their
 * strips, then each item with a painter draws into contentArea under a clip. adjustBounds
 * recomputes span ranges from item data, and reset restores every setting and drops the items.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WidgetPanel
{
	/**
	 * Span listed first in paint and drawn even when showAll is false.
	 */
	public AxisStyle selected;
	/**
	 * Value range, 0 to 100 in FixedPoint units by default, that Scale maps onto contentArea.
	 */
	public DefaultClipRect bounds;
	public Rect contentArea;
	private Vector items;
	public boolean showLegend;
	private int scrollFlag;
	private int visibleCount;
	public boolean showAll;
	public String title;

	public WidgetPanel()
	{
		reset();
	}

	public final void reset()
	{
		selected = null;
		bounds = new DefaultClipRect(0, 0, FixedPoint.toFixed(100), FixedPoint.toFixed(100));
		contentArea = new Rect(0, 0, 0, 0);
		items = new Vector();
		title = "";
		showLegend = false;
		scrollFlag = 0;
		visibleCount = 0;
		showAll = true;
	}

	public final void addItem(ChartModel item)
	{
		items.addElement(item);
	}

	public final void paint(Graphics surface, Rect drawArea)
	{
		int spanCount, labelHeight, labelX, slotCount;
		int lineWidth, entryIndex, lineAccum, itemWidth;
		int wrapCount;
		Font prevFont;
		Font font;
		AxisStyle span;
		ChartModel item;
		CategoryNode entry;
		String label;
		Scale scale;
		int firstValue, scrollThreshold;
		int labelSlotWidth;
		Vector spans;
		Hashtable spanRegions;
		prevFont = surface.getFont();
		surface.setColor(0xffffff);
		surface.fillRect(drawArea.x, drawArea.y, drawArea.width, drawArea.height);
		spans = new Vector();
		spans.addElement(selected);
		// The selected span goes first, so it takes the strip nearest the area's edge on its side;
		// contains keeps each style listed once.
		spanCount = 0;
		for (int i = 0; i < items.size(); i++)
		{
			item = (ChartModel) items.elementAt(i);
			if (!spans.contains(item.style))
				spans.addElement(item.style);
			if (item.painter == null)
				continue;
			// A kind 2 painter counts as one series and a kind 3 painter as one per entry. The
			// total feeds the threshold computed after layout.
			if (item.painter.kind() == 2)
			{
				spanCount++;
			}
			else if (item.painter.kind() == 3)
			{
				spanCount += item.size();
			}
		}
		contentArea = new Rect(drawArea);
		surface.setFont(prevFont);
		font = prevFont;
		labelHeight = font.getHeight();
		if (title != "")
		{
			contentArea.y += labelHeight + 2;
			contentArea.height -= labelHeight + 2;
		}
		// The legend starts as one row of font height, and labelSlotWidth is the square swatch
		// width drawn before each label.
		slotCount = labelHeight;
		labelSlotWidth = labelHeight;
		labelX = drawArea.x;
		surface.setFont(font);
		if (showLegend)
		{
			// measure the legend lines to reserve space below the chart
			lineWidth = 0;
			lineAccum = 0;
			itemWidth = 0;
			wrapCount = 0;
			for (int i = 0; i < items.size(); i++)
			{
				item = (ChartModel) items.elementAt(i);
				for (int j = 0; j < item.size(); j++)
				{
					entry = item.itemAt(j);
					label = entry.name;
					itemWidth = font.stringWidth(label) + labelSlotWidth;
					// When a label would push the row past drawArea.width, another row is counted
					// and wrapCount grows.
					if (lineAccum + itemWidth > drawArea.width)
					{
						slotCount += labelHeight;
						if (lineWidth != 0)
						{
							lineAccum = itemWidth;
							lineWidth = 1;
						}
						else
						{
							lineAccum = 0;
							lineWidth = 0;
						}
						wrapCount++;
					}
					else
					{
						lineAccum += itemWidth;
						lineWidth++;
					}
				}
			}
			// Only a legend that fits on one line is centered. For example, an area at x 0 and
			// width 240 with labels totalling 160 starts at x 40.
			if (wrapCount == 0)
				labelX = drawArea.x + (drawArea.width - lineAccum) / 2;
			// Legend rows are drawn later from drawArea.bottom less this same height.
			contentArea.height -= slotCount;
		}
		spanRegions = new Hashtable();
		for (int i = 0; i < spans.size(); i++)
		{
			span = (AxisStyle) spans.elementAt(i);
			if (!span.visible)
				continue;
			if (span != selected && !showAll)
				continue;
			int strip = 0;
			int labelW = 0;
			int slotW = font.stringWidth(span.sample) + 2;
			int barWidth = slotW;
			if (span.label != "")
				labelW = labelHeight;
			// A strip holds a label row when label is not "", the sample text width plus 2, and
			// one pixel. With font height 12 and a sample 30 wide, strip is 12 + 32 + 1 = 45, and
			// a side strip adds 2 for 47.
			strip = labelW + barWidth + 1;
			Rect used;
			used = new Rect(0, 0, 0, 0);
			// Styles 1 and 2 take strips from the left and right, 3 and 4 from the top and bottom,
			// and any other style takes none. Each strip shrinks contentArea, so the next span
			// lies inside it.
			switch (span.style)
			{
			default:
				break;
			case 3:
				strip = labelW + 5 + labelHeight;
				used.y = contentArea.y;
				used.height = strip - 2;
				contentArea.height -= strip;
				contentArea.y += strip;
				break;
			case 4:
				strip = labelW + 5 + labelHeight;
				used.y = contentArea.bottom() - strip;
				used.height = strip - 2;
				contentArea.height -= strip;
				break;
			case 1:
				strip += 2;
				used.x = contentArea.x;
				used.width = strip - 1;
				contentArea.width -= strip;
				contentArea.x += strip;
				break;
			case 2:
				strip += 2;
				used.x = contentArea.right() - strip;
				used.width = strip - 1;
				contentArea.width -= strip;
				break;
			}
			spanRegions.put(span, used);
		}
		if (title != "")
		{
			int stringWidth = font.stringWidth(title);
			surface.setColor(0);
			surface.setFont(font);
			surface.drawString(title, drawArea.x + (drawArea.width - stringWidth) / 2, drawArea.y, Graphics.TOP
					| Graphics.LEFT);
		}
		if (showLegend)
		{
			lineWidth = 0;
			lineAccum = 0;
			itemWidth = 0;
			int placed = 0;
			int lineY = drawArea.bottom() - slotCount;
			for (int i = 0; i < items.size(); i++)
			{
				item = (ChartModel) items.elementAt(i);
				for (int j = 0; j < item.size(); j++)
				{
					entry = item.itemAt(j);
					label = entry.name;
					itemWidth = font.stringWidth(label) + labelSlotWidth;
					if (lineWidth + itemWidth > drawArea.width)
					{
						if (placed == 0)
						{
							lineWidth = 0;
							drawLabel(surface, entry.color, font, label, labelX + lineAccum, lineY);
							lineY += labelHeight;
							placed = 0;
						}
						else
						{
							lineY += labelHeight;
							drawLabel(surface, entry.color, font, label, labelX + lineAccum, lineY);
							lineWidth = itemWidth;
							placed = 1;
						}
					}
					else
					{
						drawLabel(surface, entry.color, font, label, labelX + lineWidth, lineY);
						lineWidth += itemWidth;
						placed++;
					}
				}
			}
		}
		for (entryIndex = 0; entryIndex < spans.size(); entryIndex++)
		{
			span = (AxisStyle) spans.elementAt(entryIndex);
			if (!span.visible)
				continue;
			if (span != selected && !showAll)
				continue;
			Rect used;
			used = (Rect) spanRegions.get(span);
			// Strip lengths wait until here because contentArea is final only after every strip is
			// cut; side strips span its height, top and bottom strips its width.
			switch (span.style)
			{
			case 1:
			case 2:
				used.y = contentArea.y;
				used.height = contentArea.height - 1;
				break;
			case 3:
			case 4:
				used.x = contentArea.x;
				used.width = contentArea.width - 1;
				break;
			default:
				break;
			}
			span.draw(surface, used, this, drawArea);
		}
		scale = new Scale(bounds, contentArea);
		scale.setSpan(selected);
		firstValue = scale.pxToValue(FixedPoint.toFixed(1));
		scrollThreshold = FixedPoint.wholePart(FixedPoint.toPercent(firstValue, FixedPoint.toFixed(spanCount) + 500));
		// scrollFlag becomes 1 when the threshold is above 4 and is also taken off the threshold,
		// which is kept at least 1.
		if (scrollThreshold > 4)
			scrollFlag = 1;
		else
			scrollFlag = 0;
		scrollThreshold = Math.max(1, scrollThreshold - scrollFlag);
		visibleCount = 0;
		surface.setColor(0xffffff);
		surface.fillRect(contentArea.x, contentArea.y, contentArea.width, contentArea.height);
		// Filling and clipping to contentArea keep every series inside the plot, clear of the
		// strips and legend.
		surface.clipRect(contentArea.x, contentArea.y, contentArea.width, contentArea.height);
		for (int i = 0; i < items.size(); i++)
		{
			item = (ChartModel) items.elementAt(i);
			if (item.painter == null)
				continue;
			item.painter.draw(surface, contentArea, this, item);
			if (item.painter.kind() == 2)
			{
				visibleCount++;
			}
			else if (item.painter.kind() == 3)
			{
				visibleCount += item.size();
			}
		}
	}

	/**
	 * Draws a square swatch inset by a quarter of the font height, then the text bottom-aligned
	 * one font height right and down. With font height 12 the swatch is 7 pixels square at x + 3,
	 * y + 3, and the text starts at x + 12.
	 */
	public final void drawLabel(Graphics stripContext, int color, Font font, String text, int x, int y)
	{
		stripContext.setFont(font);
		int size, padding;
		size = font.getHeight();
		padding = size / 4;
		Rect indicator = new Rect(x + padding, y + padding, size - 2 * padding
				+ 1, size - 2 * padding
				+ 1);
		stripContext.setColor(color);
		stripContext.fillRect(indicator.x, indicator.y, indicator.width, indicator.height);
		stripContext.setColor(0);
		stripContext.drawString(text, x + size, y + size, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Recomputes each enabled span's min and max from the data. Both are
	 * then widened by a tenth of the range, or by half a step when that tenth is below step. For
	 * example, range 50 with step 10 gives a margin of 5.
	 */
	public final void adjustBounds()
	{
		Vector visited;
		AxisStyle s1;
		AxisStyle s2;
		visited = new Vector();
		for (int i = 0; i < items.size(); i++)
		{
			ChartModel item = (ChartModel) items.elementAt(i);
			s1 = item.style;
			if (!s1.enabled)
				continue;
			if (visited.contains(s1))
				continue;
			// The selected span keeps the bounds its owner set, so it is neither seeded nor
			// scanned.
			if (s1 == selected)
				continue;
			// min starts at maxValue and max at spacing, so data can only move min below maxValue
			// and max above spacing.
			s1.min = s1.maxValue;
			s1.max = s1.spacing;
			visited.addElement(s1);
		}
		for (int i = 0; i < items.size(); i++)
		{
			ChartModel item = (ChartModel) items.elementAt(i);
			s1 = item.style;
			if (!s1.enabled)
				continue;
			if (s1 == selected)
				continue;
			// Every set value of every entry widens its span; unset ones are ignored.
			for (int j = 0; j < item.size(); j++)
			{
				CategoryNode entry = item.itemAt(j);
				for (int k = 0; k < entry.size(); k++)
				{
					if (entry.isUnset(k))
						continue;
					int value = entry.get(k);
					if (value < s1.min)
						s1.min = value;
					if (value > s1.max)
						s1.max = value;
				}
			}
		}
		for (int i = 0; i < visited.size(); i++)
		{
			s2 = (AxisStyle) visited.elementAt(i);
			int range, margin;
			range = s2.max - s2.min;
			margin = range / 10;
			if (margin < s2.step)
				margin = s2.step / 2;
			// When the whole range is non-negative, the margin never takes min below 0. Min 0, max
			// 200 and step 10 give a margin of 20 and a range of 0 to 220, while min -30, max 70
			// and step 4 give -40 to 80.
			if (s2.max >= 0 && s2.min >= 0)
			{
				s2.min = Math.max(0, s2.min - margin);
			}
			else
				s2.min -= margin;
			s2.max += margin;
		}
	}
};
