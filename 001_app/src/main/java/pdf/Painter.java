/*
 * Writes PDF path, colour, line-style and image operators through ContentStream's writeNumber,
 * writeOperand and writeOperator. Each call writes its operands before its operator, as PDF
 * content syntax requires. Path methods only build the current path; stroke or fill must follow
 * for anything to be painted, except for wave, which strokes itself.
 */
package pdf;

import app.util.Point;
import app.util.Rect;

/**
 * 線・図形・画像を描くページの部分です。状態の保存と復元は save と restore で行います。
 */
public final class Painter extends ContentStream
{
	Painter()
	{
	}

	/** 線の色 (RG) です。各成分は 0 から 255 です。 */
	public void setColor(int r, int g, int b)
	{
		this.writeColor(r, g, b);
		writeOperator("RG\n");
	}

	/** 塗りの色 (rg) です。 */
	public void fillColor(int r, int g, int b)
	{
		this.writeColor(r, g, b);
		writeOperator("rg\n");
	}

	private void writeColor(int r, int g, int b)
	{
		// Scales 0–255 to the 0–1 range PDF expects; 128 becomes about 0.502.
		writeNumber(r / 255.0d);
		writeNumber(g / 255.0d);
		writeNumber(b / 255.0d);
	}

	public void setLineWidth(double width)
	{
		writeNumber(width);
		writeOperator("w\n");
	}

	/** 0 butt, 1 round, 2 projecting square です。 */
	public void setLineCap(double cap)
	{
		// The cast truncates, so 1.7 becomes cap style 1.
		writeNumber((int)cap);
		writeOperator("J\n");
	}

	/** 破線の長さの並びと開始位置です。空の並びは実線に戻します。 */
	public void setDash(double[] pattern, int phase)
	{
		// A pattern of {3, 2} with phase 0 writes the array 3 2 followed by 0 d.
		writeOperator("[");
		for (double length : pattern)
			writeNumber(length);
		writeOperator("] ");
		writeNumber(phase);
		writeOperator("d\n");
	}

	public void moveTo(double x, double y)
	{
		writeNumber(x);
		writeNumber(y);
		writeOperator("m\n");
	}

	public void lineTo(double x, double y)
	{
		writeNumber(x);
		writeNumber(y);
		writeOperator("l\n");
	}

	/** 線分を経路に加えます。描くには stroke を呼びます。 */
	public void drawLine(double x1, double y1, double x2, double y2)
	{
		this.moveTo(x1, y1);
		this.lineTo(x2, y2);
	}

	/** 長方形を経路に加えます。 */
	public void rect(Rect r)
	{
		// re takes the corner x and y followed by width and height; r.top is passed as the
		// corner's y.
		writeNumber(r.left);
		writeNumber(r.top);
		writeNumber(r.width());
		writeNumber(r.height());
		writeOperator("re\n");
	}

	/** 円を 4 本のベジェ曲線で経路に加えます。 */
	public void circle(Point center, double radius)
	{
		// 0.5522847498 is the usual cubic Bézier factor for a quarter circle. Radius 10 puts the
		// control points 5.52 from the axis points.
		double k = radius * 0.5522847498;
		double x = center.x, y = center.y;
		this.moveTo(x + radius, y);
		this.curveTo(x + radius, y + k, x + k, y + radius, x, y + radius);
		this.curveTo(x - k, y + radius, x - radius, y + k, x - radius, y);
		this.curveTo(x - radius, y - k, x - k, y - radius, x, y - radius);
		this.curveTo(x + k, y - radius, x + radius, y - k, x + radius, y);
		// h closes the subpath back to the start point.
		writeOperator("h\n");
	}

	private void curveTo(double x1, double y1, double x2, double y2, double x3, double y3)
	{
		writeNumber(x1);
		writeNumber(y1);
		writeNumber(x2);
		writeNumber(y2);
		writeNumber(x3);
		writeNumber(y3);
		writeOperator("c\n");
	}

	/**
	 * from から to へ、1 周期の長さ period の波線を描きます (stroke まで行います)。
	 * 振幅は周期の 4 分の 1 です。
	 */
	public void wave(Point from, Point to, int period)
	{
		double dx = to.x - from.x, dy = to.y - from.y;
		double length = Math.sqrt(dx * dx + dy * dy);
		if (length == 0)
			return;
		double ux = dx / length, uy = dy / length;
		// Rounds the line to whole half waves of half a period each. A length of 100 with period
		// 20 gives 10 halves with step 10, and a very short line still gets 1.
		int halves = Math.max(1, (int)Math.round(length / (period / 2.0)));
		double step = length / halves;
		this.moveTo(from.x, from.y);
		for (int i = 0; i < halves; i++)
		{
			// Each half wave bulges to alternate sides of the line.
			double side = ((i % 2) == 0 ? period : -period) / 4.0 * 4.0 / 3.0;
			// Start point of half wave i along the line.
			double sx = from.x + ux * step * i, sy = from.y + uy * step * i;
			// (-uy, ux) is the unit normal to the line, so both control points are pushed sideways
			// by side, at 1/3 and 2/3 of the step.
			this.curveTo(
				sx + ux * step / 3 - uy * side, sy + uy * step / 3 + ux * side,
				sx + ux * step * 2 / 3 - uy * side, sy + uy * step * 2 / 3 + ux * side,
				sx + ux * step, sy + uy * step);
		}
		this.stroke();
	}

	public void stroke()
	{
		writeOperator("S\n");
	}

	public void fill()
	{
		writeOperator("f\n");
	}

	/**
	 * 画像を area に合わせて描きます。area.top は下端の y です。
	 */
	public void drawImage(PdfImage image, Rect area)
	{
		// save and restore keep the cm transform from affecting later drawing.
		this.save();
		// The matrix [w 0 0 h left top] maps the image's unit square onto area.
		writeNumber(area.width());
		writeOperand("0 0");
		writeNumber(area.height());
		writeNumber(area.left);
		writeNumber(area.top);
		writeOperator("cm\n");
		writeOperand("/" + image.getName());
		writeOperator("Do\n");
		this.restore();
	}
}
