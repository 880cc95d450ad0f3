// Stand-in of the Adobe AIR runtime's Java API: width x height x 4 bytes, readable while acquired.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject
{
	private int _width;
	private int _height;
	private boolean _acquired;

	private FREBitmapData( int $width, int $height, byte[] $bits )
	{
		super( $bits );
		_width = $width;
		_height = $height;
	}

	public static FREBitmapData newBitmapData( int $width, int $height, boolean $transparent, Byte[] $fillColor )
	{
		// $transparent is ignored in this stub, unlike AIR, where it decides whether the bitmap
		// has alpha.
		byte[] bits = new byte[ $width * $height * 4 ];
		for ( int i = 0; i < bits.length; i++ ) bits[ i ] = $fillColor[ i % 4 ];
		return new FREBitmapData( $width, $height, bits );
	}

	public void acquire() throws FREInvalidObjectException, FREWrongThreadException
	{
		_acquired = true;
	}

	public void release()
	{
		_acquired = false;
	}

	public int getWidth()
	{
		return _width;
	}

	public int getHeight()
	{
		return _height;
	}

	public ByteBuffer getBits()
	{
		if ( !_acquired ) throw new IllegalStateException( "getBits outside acquire and release" );
		return ByteBuffer.wrap( ( byte[] ) _value );
	}
}
