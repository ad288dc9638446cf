package com.seldevia.dps.exceptions;

import com.seldevia.fc.common.DfException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class has the capability to store another exception
 * and while printing the stack , it prints the details of that.
 * Use this class as a base class for all exceptions by overriding
 * necessary methods.
 */
public class EPSBaseException extends DfException
{
	/**
	 * The cause exception. When it is set, both printStackTrace overloads print the cause's trace
	 * instead of this exception's own frames.
	 */
	private Throwable _detail;
	private String _message;
	private String _additionalMessage;


	public EPSBaseException( String inString )
	{
		super( inString );
		_message = inString ;
	}

	public EPSBaseException( Throwable detail )
	{
		this( (String)null , detail );
	}

	/**
	 * Nothing is passed to the superclass here. getMessage() returns the cause's message, and the
	 * given string is kept only as the additional message shown when the trace is printed. A null
	 * cause throws NullPointerException at the getMessage call.
	 */
	public EPSBaseException( String inString , Throwable detail )
	{
		_additionalMessage = inString ;
		_detail = detail ;
		if (detail instanceof EPSBaseException){
			_message = detail.getMessage();
		}else{
			_message = detail.getMessage();
		}
	}

	//Accepts a key value
	public EPSBaseException( ResourceBundle resource , int inMessageKey )
	{
		// Keys are the decimal text of the int, so key 42 is looked up as "42". A missing key
		// throws MissingResourceException.
		_message = resource.getString(Integer.toString(inMessageKey));
	}


	//Accepts a key value along with arguments
	public EPSBaseException( ResourceBundle resource , int inMessageKey, Object[] args )
	{
		String ufMsg = resource.getString(Integer.toString(inMessageKey));
		_message = MessageFormat.format(ufMsg, args);;
	}

	//Accepts a key along with the cause exception
	public EPSBaseException( ResourceBundle resource , int inMessageKey , Throwable e )
	{
		// The looked-up text becomes the additional message. getMessage() still returns the
		// cause's message.
		this ( resource.getString(Integer.toString(inMessageKey)) , e );
	}

	//Accepts a key ,  arguments along with the cause exception
	public EPSBaseException( ResourceBundle resource , int inMessageKey , Object[] args , Throwable e )
	{
		this(  MessageFormat.format(resource.getString(Integer.toString(inMessageKey)), args), e);
	}

	public String getMessage()
	{
			return _message;
	}

	public void printStackTrace()
	{
		printStackTrace( System.err );
	}

	/**
	 * Prints this exception followed by the additional message and the
	 * stack trace of the cause exception, if there is one.
	 */
        public void printStackTrace( PrintStream ps )
	{
			// Holding the stream's lock keeps the lines below from interleaving with other threads
			// that also lock the stream.
			synchronized( ps )
			{
				// With a cause, this prints toString(), then the additional message, then the
				// cause's own trace. This exception's frames are left out.
				if( _detail != null )
				{
					ps.println( toString() );
					if ( _additionalMessage != null )
						ps.println( "Cause Exception was: " + _additionalMessage);
					else
						ps.println( "Cause Exception was: ");
					_detail.printStackTrace( ps );
				}
				else
					super.printStackTrace( ps );
			}

	}

	/**
	 * Prints this exception followed by the additional message and the
	 * stack trace of the cause exception, if there is one.
	 */
	 public void printStackTrace( PrintWriter pw )
	{

			if( _detail != null )
			{

				pw.println( toString() );
				if ( _additionalMessage != null )
					pw.println( "Cause Exception was: " + _additionalMessage);
				else
					pw.println( "Cause Exception was: ");
				_detail.printStackTrace( pw );
			}
			else
				super.printStackTrace( pw );

	}


}
