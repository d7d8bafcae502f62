/*
 * Reads font and layout options from system properties once, in the static initializer, and
 * exposes them through static getters. Values are lower-cased before comparison, so matching
 * ignores case.
 */
package app.render;

import app.DocumentInfo;

/**
 * システムプロパティ等から取得するフォント関連の設定値を提供するユーティリティクラスです.
 */
public final class FontConfig {

    private static final boolean defaultOutlineOn;

    private static int fontEmbedMode;

    private static int paperMarkType;

    private static final double areaOverHeight;

    private static final boolean extendLineSpaceKunten;

    private static final boolean drawRuler;

    static {
        // Embedding mode: "full" gives 1 and "none" gives 2, while the default "used" or any other
        // value gives 0.
        final String mode = DocumentInfo.getSystemProperty(
                "AOP2.FontEmbedded", "used").toLowerCase();

        // フォント埋め込みの方式
        switch (mode) {
            case "full":
                fontEmbedMode = 1;
                break;
            case "none":
                fontEmbedMode = 2;
                break;
            default:
                fontEmbedMode = 0;
                break;
        }

        // 用紙の符号タイプ
        if (DocumentInfo.getSystemProperty(
                "AOP2.PaperMarkType", "text").toLowerCase().equals("line")) {
            // Only "line" selects type 1; the default "text" and anything else give 0.
            paperMarkType = 1;
        } else {
            paperMarkType = 0;
        }

        // アウトラインの出力形式
        defaultOutlineOn = !DocumentInfo.getSystemProperty(
                "AOP2.DefaultOutline", "on").toLowerCase().equals("off");

        areaOverHeight = DocumentInfo.getSystemPropertyDouble(
                "AOP2.AreaOverHinV", 2.0);

        // Both flags default to "no", so they stay off unless the property is set.
        extendLineSpaceKunten = readFlag("AOP3.ExtendLineSpaceKunten", "no");

        drawRuler = readFlag("AOP3.DrawRuler", "no");
    }

    /**
     * yes/no 形式のプロパティを boolean として読み込みます.
     * "true" / "yes"（大文字小文字を区別しない）の場合に true を返します.
     */
    private static boolean readFlag(final String key, final String defaultValue) {
        // Any value other than "true" or "yes", such as "1" or "on", reads as false.
        final String value = DocumentInfo.getSystemProperty(key, defaultValue)
                .toLowerCase();
        switch (value) {
            case "true":
            case "yes":
                return true;
            default:
                return false;
        }
    }

    /**
     * フォント埋め込みの方式を返します.
     *
     * @return fontEmbedMode の値
     */
    public static int getFontEmbedMode() {
        // Returns 0, 1 or 2, as mapped in the static block.
        return fontEmbedMode;
    }

    /**
     * 用紙の符号のタイプを返します.
     *
     * @return paperMarkType のタイプ
     */
    public static int getPaperMarkType() {
        return paperMarkType;
    }

    /**
     * デフォルトのアウトラインの出力状態を返します.
     *
     * @return defaultOutlineOn true:表示 false:非表示
     */
    public static boolean isDefaultOutlineOn() {
        // This is false only when AOP2.DefaultOutline is "off", in any case; SegmentBuffer then
        // collapses the outline root.
        return defaultOutlineOn;
    }

    /**
     * AOP2.AreaOverHinV の設定値を返します.
     *
     * @return areaOverHeight の値
     */
    public static double getAreaOverHeight() {
        return areaOverHeight;
    }

    public static boolean isExtendLineSpaceKunten() {
        return extendLineSpaceKunten;
    }

    public static boolean isDrawRuler() {
        return drawRuler;
    }
}
