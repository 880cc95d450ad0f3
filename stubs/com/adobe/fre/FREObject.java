// Stand-in of the Adobe AIR runtime's Java API: holds a real ActionScript value.
package com.adobe.fre;

public class FREObject
{
	protected Object _value;

	protected FREObject( Object $value )
	{
		_value = $value;
	}

	/** Takes a String, Boolean, Integer or Double. */
	public static FREObject newObject( Object $value ) throws FREWrongThreadException
	{
		// This stub stores any value unchecked, where AIR offers separate newObject overloads for
		// String, boolean, int and double.
		return new FREObject( $value );
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return ( String ) as( String.class );
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return ( Integer ) as( Integer.class );
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return (( Number ) as( Number.class )).doubleValue();
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
	{
		return ( Boolean ) as( Boolean.class );
	}

	private Object as( Class<?> $type ) throws FRETypeMismatchException
	{
		if ( !$type.isInstance( _value ) ) throw new FRETypeMismatchException();
		return _value;
	}

	public String toString()
	{
		return String.valueOf( _value );
	}
}
