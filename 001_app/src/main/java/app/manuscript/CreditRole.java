/*
 * Lists the four roles a credit line can be classified as.
 */
package app.manuscript;

/**
 * クレジットの肩書
 */
enum CreditRole {
  /**
   * 作者
   */
  AUTHOR,
  /**
   * 校訂や編集を担当した人
   */
  EDITOR,
  TRANSLATOR,
  EDIT_TRANSLATOR;
}
