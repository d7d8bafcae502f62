package pdf;

/**
 * ページに付ける注釈など、文書に書き込まれる間接オブジェクトを指します。
 */
public interface PdfObjectHandle
{
}
