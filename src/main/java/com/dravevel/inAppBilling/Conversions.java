package com.dravevel.inAppBilling;

import android.graphics.Bitmap;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/** 
	this class will convert data between ActionScript and Java
	you can use it as a helper class to communicate between them
*/
public class Conversions 
{
	///////////////////////////////////////////////////////////////////
	// Data conversion from Java to ActionScript
	
	/**
	 * You can create a java string and then convert it to ActionScript data type using this tool
	 * @param $value - a java String
	 * @return FREObject - a data type which can be used in ActionScript
	 */
	public static FREObject JavatoAS3String( String $value ) 
	{
		// Called off the runtime thread, this returns null instead of throwing.
		FREObject object = null;
		try {
			object = FREObject.newObject( $value );
		}
		catch ( FREWrongThreadException e ) {	}
		
		return object;
	}
	
	
	public static FREObject JavatoAS3Boolean( Boolean $value ) 
	{
		FREObject object = null;
		try {
			// A null Boolean throws NullPointerException here, outside the caught exception.
			object = FREObject.newObject( $value.booleanValue() );
		}
		catch ( FREWrongThreadException e ) {	}
		
		return object;
	}
	
	
	
	public static FREObject JavatoAS3Integer( int $value ) 
	{
		FREObject object = null;
		try {
			object = FREObject.newObject( $value );
		}
		catch ( FREWrongThreadException e ) {	}
		
		return object;
	}
	
	
	
	public static FREObject JavatoAS3Double( double $value ) 
	{
		FREObject object = null;
		try {
			object = FREObject.newObject( $value );
		}
		catch ( FREWrongThreadException e ) {	}
		
		return object;
	}
	
	
	
	public static FREArray JavatoAS3Array_type_String( ArrayList<String> $value ) 
	{
		FREArray arr = null;
		// A null list throws here, before the try block.
		int lng = $value.size();
		
		try {
			arr = FREArray.newArray( lng );
			
			for ( int i = 0; i < lng; i++ ) 
			{
				FREObject currStr;
				
				currStr = FREObject.newObject( $value.get( i ) );
				
				// An element that fails to set leaves its slot unset. A failure creating the array
				// returns null.
				try {
					arr.setObjectAt(i, currStr);
				}
				catch (FREInvalidObjectException e) {	}
				catch (FRETypeMismatchException e) {	}
			}
		}
		
		catch ( IllegalStateException e) {	}
		catch ( FREASErrorException e) {	}
		catch ( FREWrongThreadException e) {	}
		
		return arr;
	}
	
	
	
	///////////////////////////////////////////////////////////////////
	// Data conversion from ActionScript to Java
	
	/**
	 * You can create an ActionScript string and then convert it to Java data type using this tool
	 * @param $value - a FREObject
	 * @return String - a data type which can be used in Java
	 */
	public static String AS3toJavaString( FREObject $value ) 
	{
		// Every conversion swallows its errors and returns null, or false for Boolean, so callers
		// must expect that value.
		String msg = null;
		
		try {
			msg = $value.getAsString();
		}
		catch ( IllegalStateException e ) {	}
		catch ( FRETypeMismatchException e ) {	}
		catch ( FREInvalidObjectException e ) {	}
		catch ( FREWrongThreadException e ) {	}
		
		return msg;
	}
	
	
	public static Integer AS3toJavaInteger( FREObject $value ) 
	{
		Integer value = null;
		
		try {
			value = $value.getAsInt();
		}
		catch ( IllegalStateException e ) {	}
		catch ( FRETypeMismatchException e ) {	}
		catch ( FREInvalidObjectException e ) {	}
		catch ( FREWrongThreadException e ) {	}
		
		return value;
	}
	
	
	
	public static Double AS3toJavaDouble( FREObject $value ) 
	{
		Double value = null;
		
		try {
			value = $value.getAsDouble();
		}
		catch ( IllegalStateException e ) {	}
		catch ( FRETypeMismatchException e ) {	}
		catch ( FREInvalidObjectException e ) {	}
		catch ( FREWrongThreadException e ) {	}
		
		return value;
	}
	
	
	public static Boolean AS3toJavaBoolean( FREObject $value ) 
	{
		Boolean result = false;
		
		try {
			result = $value.getAsBool();
		}
		catch ( IllegalStateException e ) {	}
		catch ( FRETypeMismatchException e ) {	}
		catch ( FREInvalidObjectException e ) {	}
		catch ( FREWrongThreadException e ) {	}
		
		return result;
	}
	
	
	public static ArrayList<String> AS3toJavaArray_type_String( FREObject $value ) 
	{
		// The cast is not caught, so a non-array value throws ClassCastException. An element that
		// fails to read becomes null, and an error partway through returns the items read so far.
		FREArray array = ( FREArray ) $value;
		ArrayList<String> arr = new ArrayList<String>();
		
		try {
			for(int i = 0; i < array.getLength(); i++) 
			{
				FREObject obj = array.getObjectAt( i );
				String item = Conversions.AS3toJavaString( obj );
				arr.add( item );
			}
		}
		catch( FREInvalidObjectException e ) {	}
		catch( FREWrongThreadException e ) {	}
		
		return arr;
	}
	
	
	public static ArrayList<Integer> AS3toJavaArray_type_Integer( FREObject $value ) 
	{
		FREArray array = ( FREArray ) $value;
		ArrayList<Integer> arr = new ArrayList<Integer>();
		
		try {
			for(int i = 0; i < array.getLength(); i++) 
			{
				FREObject obj = array.getObjectAt( i );
				Integer value = Conversions.AS3toJavaInteger( obj );
				arr.add( value );
			}
		}
		catch( FREInvalidObjectException e ) {	}
		catch( FREWrongThreadException e ) {	}
		
		return arr;
	}
	
	
	
	///////////////////////////////////////////////////////////////////
	// Data conversion from Java to ActionScript
	
	/**
	 * You can convert a java bitmap to ActionScript bitmap using this tool
	 * @param bitmap - a java Bitmap
	 * @return FREBitmapData - a data type which can be used as Bitmap in ActionScript
	 */
	public static FREBitmapData javaToAs3Bitmap( Bitmap bitmap )
	{
	    FREBitmapData freBitmapData = null;

	    try 
	    {
	        // Java
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream );
	        Byte[] fillColor = { 15, 15, 15, 15 };

	        // Java Bitmap to Actionscript BitmapData
	        freBitmapData = FREBitmapData.newBitmapData( bitmap.getWidth(), bitmap.getHeight(), true, fillColor );
	        // The pixel buffer is valid only between acquire and release. Any exception is
	        // swallowed, and the result may then be null.
	        freBitmapData.acquire();
	        bitmap.copyPixelsToBuffer( freBitmapData.getBits() );
	        freBitmapData.release();
	    } 
	    catch (Exception e) {	}

	    return freBitmapData;
	}
	
	
	
	
	///////////////////////////////////////////////////////////////////
	// Data conversion from ActionScript to Java
	
	/**
	 * You can convert an ActionScript bitmap data to java bitmap using this tool
	 * @param $value - a FREObject
	 * @return Bitmap - a java Bitmap
	 */
	public static Bitmap AS3toJavaBitmap( FREObject $value ) 
	{
		Bitmap result = null;
		
		try {
			FREBitmapData inputValue = ( FREBitmapData ) $value;
			inputValue.acquire() ;

			int srcWidth = inputValue.getWidth() ;
			int srcHeight = inputValue.getHeight() ;

			inputValue.release() ; // Always release as soon as possible to avoid concurrency problems
			inputValue.acquire() ;

			ByteBuffer inPixels = inputValue.getBits() ;
			// ARGB_8888 uses 4 bytes per pixel, so the buffer must hold width × height × 4 bytes.
			// For example, 100 × 50 needs 20000 bytes.
			result = Bitmap.createBitmap( srcWidth, srcHeight, Bitmap.Config.ARGB_8888 ) ;
			result.copyPixelsFromBuffer( inPixels );

			inputValue.release() ; // Mandatory
		}
		catch ( IllegalStateException e ) 
		{
			e.printStackTrace();
		}
		catch( FREInvalidObjectException e ) 
		{
			e.printStackTrace();
		}
		catch( FREWrongThreadException e ) 
		{
			e.printStackTrace();
		}
		catch ( Exception e )
		{
		}

		return result;
	}
}
