/*
 * Holds a chart's axis style, its painter and an ordered list of category nodes, which are read
 * back by index through size and itemAt.
 */
package unnamed;

import java.util.Vector;

public final class ChartModel {

  public AxisStyle style;
  private Vector items;
  public ChartPainter painter;

  public void add(CategoryNode categoryNode) {
    items.addElement(categoryNode);
  }
  public int size() {
    return items.size();
  }
  public CategoryNode itemAt(int i) {
    return (CategoryNode)items.elementAt(i);
  }
  public ChartModel(AxisStyle aAxisStyle, ChartPainter aPainter) {
    style = aAxisStyle;
    painter = aPainter;
    items   = new Vector();
  }
}
