/*
 * The program's own error, thrown where a server answer or an input cannot be used; the message
 * is meant for the user.
 */
package renvotor.tools;

public class RenvotorException extends Exception {

	private static final long serialVersionUID = 1L;

	public RenvotorException( String pText ){
		super( pText );
	}

	public RenvotorException( String pText, Throwable pCause ){
		super( pText, pCause );
	}
}
