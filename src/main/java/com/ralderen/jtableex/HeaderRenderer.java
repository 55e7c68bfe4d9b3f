/*
 * Draws each header cell with its text, a sort arrow and a filter marker, and asks the JTableEx's
 * sorter and filter about the cell's model column on every call. Icons are loaded once from
 * resources found relative to this class.
 */
package com.ralderen.jtableex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class HeaderRenderer extends DefaultTableCellRenderer
{

  public static final ImageIcon sort_asc = loadImage("resources/sort_asc.gif");
  public static final ImageIcon sort_des = loadImage("resources/sort_des.gif");

  public static final ImageIcon filter = loadImage("resources/filter.gif");
  public static final ImageIcon filtered = loadImage("resources/filtered.gif");

  /**
   * Set on each render call and read by paint, which runs afterwards on this one shared renderer
   * instance.
   */
  boolean isFiltered = false;
  boolean isFilterShowed = true; 

  public HeaderRenderer()
  {
    setForeground(UIManager.getColor("TableHeader.foreground"));
    setBackground(UIManager.getColor("TableHeader.background"));
    setHorizontalTextPosition(LEADING);
    setHorizontalAlignment(CENTER);
  }

  public static final ImageIcon loadImage(String img)
  {

    // The path is resolved relative to this class's package, and a missing resource gives null.
    URL url = HeaderRenderer.class.getResource(img);
    if (url == null)
      return null;
    Image image = Toolkit.getDefaultToolkit().getImage(url);
    if(image == null)
      return null;
    return new ImageIcon(image);
  }

  public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus,
      int row, int column)
  {
    int index = table.convertColumnIndexToModel(column);
    // A positive order shows the ascending arrow, a negative one the descending arrow, and 0 shows
    // no icon.
    int sort = ((JTableEx) table).getTableSorter().getOrder(index);
    this.isFiltered = ((JTableEx) table).getTableFilter().isFiltered(index);
    // The icon marker is drawn only when filters are not in the popup.
    this.isFilterShowed = !((JTableEx) table).isFilterVisibleFromPopup();
    if (sort != 0)
    {
      setIcon(sort > 0 ? sort_asc : sort_des);
    }
    else
    {
      setIcon(null);
    }

    setText(value == null ? "" : value.toString());
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    setFont(table.getTableHeader().getFont());
    // With filters in the popup there is no icon, so a filtered column is marked by blue bold
    // text.
    if(this.isFiltered && !this.isFilterShowed )
    {
      setForeground(Color.blue);
      setFont(getFont().deriveFont(Font.BOLD));
    }
    else
    {
      setForeground(Color.black);
      setFont(getFont().deriveFont(Font.PLAIN));
    };
    return this;
  }

  public void paint(Graphics g) {
    super.paint(g);
    if(this.isFilterShowed ) {
      // The icon sits 15 pixels from the right edge, inside the 16 pixel zone where HeaderManager
      // opens the filter list.
      g.drawImage((this.isFiltered ? filtered : filter).getImage(),
                  getWidth() - 15, 1, null);
    }
  }

}
