/*
 * Compares table columns by the string form of their header values; JTableEx builds its hidden
 * column set on this order and breaks ties by model index.
 */
package com.ralderen.jtableex;

import java.util.Comparator;

import javax.swing.table.TableColumn;

public class TableColumnComparator implements Comparator{
  public TableColumnComparator(){
    super();
  }

  // orders table columns by their header text
  public int compare(Object arg0, Object arg1)
  {
    // Anything other than two TableColumns compares as equal and returns 0.
    if (arg0 instanceof TableColumn && arg1 instanceof TableColumn)
    {
      String s1 = ((TableColumn) arg0).getHeaderValue().toString();
      String s2 = ((TableColumn) arg1).getHeaderValue().toString();
      return s1.compareTo(s2);
    }
    return 0;
  }

  public boolean equals(Object obj)
  {

    return false;
  }
}
