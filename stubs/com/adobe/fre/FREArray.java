// Stand-in of the Adobe AIR runtime's Java API: an ActionScript array holding its elements.
package com.adobe.fre;

public class FREArray extends FREObject
{
	private FREArray( int $length )
	{
		super( new FREObject[ $length ] );
	}

	public static FREArray newArray( int $length ) throws FREASErrorException
	{
		return new FREArray( $length );
	}

	public long getLength()
	{
		return (( FREObject[] ) _value).length;
	}

	public FREObject getObjectAt( long $index ) throws FREInvalidObjectException, FREWrongThreadException
	{
		return (( FREObject[] ) _value)[ ( int ) $index ];
	}

	public void setObjectAt( long $index, FREObject $value ) throws FREInvalidObjectException, FRETypeMismatchException
	{
		(( FREObject[] ) _value)[ ( int ) $index ] = $value;
	}
}
