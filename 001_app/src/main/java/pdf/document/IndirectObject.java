/*
 * Pairs an object number with a value. write outputs only the value, and PdfWriter surrounds it
 * with the "n 0 obj" and endobj lines. Subclasses built through the protected constructor hold a
 * null value, so they must override getValue.
 */
package pdf.document;

import pdf.PdfObjectHandle;
import pdf.object.PdfObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 番号付きの間接オブジェクトです。番号は ObjectFactory が割り当てます。
 * サブクラスは getValue を上書きして、書き込み時に内容を組み立てます。
 */
public class IndirectObject implements PdfObjectHandle
{
	private final int id;
	private final PdfObject value;

	public IndirectObject(int id, PdfObject value)
	{
		this.id = id;
		this.value = value;
	}

	protected IndirectObject(int id)
	{
		this(id, null);
	}

	/**
	 * final, because references and the cross-reference table both rely on this number.
	 */
	public final int getId()
	{
		return this.id;
	}

	public PdfObject getValue()
	{
		return this.value;
	}

	public void write(OutputStream out) throws IOException
	{
		this.getValue().write(out);
	}
}
