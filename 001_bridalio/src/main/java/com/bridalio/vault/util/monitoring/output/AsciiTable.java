/*
 * Builds a plain-text grid. Cells are queued with addData, grouped into rows by finishLine, and
 * rendered by print. print first sizes every column to its widest header or cell. It then writes a
 * dash border, the header row, another border, each data row and a closing border, padding every
 * cell by the chosen alignment. The header array fixes the column count.
 */
package com.bridalio.vault.util.monitoring.output;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AsciiTable {

  public static enum Alignment {
    LEFT, RIGHT, CENTER
  }

  private final String[] headers;

  private int leftRightPadding = 1;

  private int[] columnSizes;

  private List<List<Object>> data = new ArrayList<List<Object>>();

  /**
   * Row being filled by addData. finishLine stores it and starts a new list, so cells added after
   * the last finishLine never appear.
   */
  private ArrayList<Object> currentlyPreparedLine = new ArrayList<Object>();

  private StringBuilder output = new StringBuilder(65535);

  private Alignment alignment;

  public AsciiTable(String[] headers) {
    this.headers = headers;
  }

  public void addData(Object o) {
    currentlyPreparedLine.add(o);
  }

  public void finishLine() {
    data.add(currentlyPreparedLine);
    currentlyPreparedLine = new ArrayList<Object>();
  }

  public String print(Alignment alignment) {
    this.alignment = alignment;
    countColumnSizes();

    createHeaderLine();
    output.append("|");
    for (int column = 0; column < columnSizes.length; column++) {
      output.append(formatDataForColumn(headers[column], column));
      output.append('|');
    }
    output.append("\n");

    createHeaderLine();

    for (int i = 0; i < data.size(); i++) {
      output.append('|');
      List<Object> line = data.get(i);
      for (int j = 0; j < line.size(); j++) {
        output.append(formatDataForColumn(toString(line.get(j)), j));
        output.append('|');
      }
      output.append("\n");
    }

    createHeaderLine();

    return output.toString();
  }

  private String formatDataForColumn(String data, int column) throws IllegalStateException {
    // Width is the widest text plus padding on both sides. For example, header "Name" (4) and cell
    // "Alice" (5) give 5 + 2 = 7, and CENTER renders "Name" as " Name  " with the odd space on the
    // right.
    int columnSize = 2 * leftRightPadding + columnSizes[column];

    switch (alignment) {
      case RIGHT:
        return StringUtils.leftPad(data, columnSize);
      case LEFT:
        return StringUtils.rightPad(data, columnSize);
      case CENTER:
        return StringUtils.center(data, columnSize);
      default:
        throw new IllegalStateException("Unimplemented");
    }
  }

  private void createHeaderLine() {
    output.append('+');
    for (int i = 0; i < columnSizes.length; i++) {
      for (int j = 0; j < columnSizes[i] + 2 * leftRightPadding; j++) {
        output.append('-');
      }
      output.append('+');
    }
    output.append("\n");
  }

  private void countColumnSizes() {
    columnSizes = new int[headers.length];
    for (int i = 0; i < columnSizes.length; i++) {
      columnSizes[i] = headers[i].length();
    }

    for (List<Object> line : data) {
      // Cells past the header count are not measured. Each cell is measured through its toString,
      // so cells must be non-null.
      for (int i = 0; i < line.size() && i < columnSizes.length; i++) {
        int len = toString(line.get(i)).length();
        if (columnSizes[i] < len) {
          columnSizes[i] = len;
        }
      }
    }
  }

  private static int sum(int[] array) {
    int ret = 0;
    for (int i : array) {
      ret += i;
    }
    return ret;
  }

  private static String toString(Object o) {
    return o.toString();
  }
}
