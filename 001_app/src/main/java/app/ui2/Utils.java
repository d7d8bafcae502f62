package app.ui2;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.EtchedBorder;

/** 汎用の処理。 */
public final class Utils
{
  /** インスタンス化はできません。 */
  private Utils()
  {
    assert false;
  }

  /**
   * GridBag にコンポーネントを配置します。
   *
   * @param container  コンポーネントを配置するコンテナ。
   * @param component  配置するコンポーネント。
   * @param layout  配置するコンテナの GridBag。
   * @param layoutConstraint  配置情報。
   */
  public static void layoutGridBagComponent(
      Container container,
      Component component,
      GridBagLayout layout,
      GridBagConstraints layoutConstraint)
  {
    // GridBagLayout copies the constraints, so the caller may reuse and change one object across
    // calls. layout must be the container's layout manager.
    layout.setConstraints(component, layoutConstraint);
    container.add(component);
  }


  /**
   * タイトル罫線を設定します。
   *
   * @param component  タイトルを設定するコンポーネント。
   * @param title  タイトル名。
   */
  public static void setTitledBorder(JComponent component, String title)
  {
    // This replaces any border the component already has.
    component.setBorder(
        BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title));
  }
}
