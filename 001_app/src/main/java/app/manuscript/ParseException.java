/*
 * Checked exception that carries only the given message.
 */
package app.manuscript;

final class ParseException extends Exception
{
	ParseException(TokenList node, String message)
	{
		super(message);
	}
}
