/*
 * Combo entry whose shown text differs from the value the code reads.
 */
package app.print;

final class NamedOption {
  private String text;
  final String value;

  public NamedOption(String text, String value) {
    this.text = text;
    this.value = value;
  }

  @Override
  public final String toString() {
    return this.text;
  }
}
