/*
 * Labelled combo entry holding a size; a width of zero or less leaves the dimension null.
 */
package app.print;

import app.util.Size2D;

final class DimensionOption {
  private String label;
  final Size2D dimension;

  public DimensionOption(String label, double width, double height) {
    this.label = label;
    this.dimension = width <= 0 ? null : new Size2D(width, height);
  }

  @Override
  public final String toString() {
    return this.label;
  }
}
