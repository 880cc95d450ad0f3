/*
 * Checks that Conversions carries strings, booleans, integers, doubles, string and integer lists
 * and bitmaps into AIR objects and back unchanged. It also checks that a value of the wrong type
 * reads as null or false instead of throwing, and that MyExtension keeps the context it creates in
 * the static AS3_CONTEXT until dispose clears it.
 */
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.dravevel.inAppBilling.AirCommand;
import com.dravevel.inAppBilling.Conversions;
import com.dravevel.inAppBilling.MyExtension;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ConversionsTest
{
	@Test
	public void scalarsGoBothWaysAndAMismatchGivesTheDefault()
	{
		assertEquals( "air", Conversions.AS3toJavaString( Conversions.JavatoAS3String( "air" ) ) );
		assertTrue( Conversions.AS3toJavaBoolean( Conversions.JavatoAS3Boolean( true ) ) );
		assertEquals( Integer.valueOf( 7 ), Conversions.AS3toJavaInteger( Conversions.JavatoAS3Integer( 7 ) ) );
		assertEquals( 2.5, Conversions.AS3toJavaDouble( Conversions.JavatoAS3Double( 2.5 ) ), 0 );
		// An Integer fails the String type check of FREObject, so the conversion yields null
		// rather than "7".
		assertNull( Conversions.AS3toJavaString( Conversions.JavatoAS3Integer( 7 ) ) );
		assertNull( Conversions.AS3toJavaDouble( Conversions.JavatoAS3String( "x" ) ) );
		// The text "true" is not a Boolean, so it reads as false; the string is not parsed.
		assertFalse( Conversions.AS3toJavaBoolean( Conversions.JavatoAS3String( "true" ) ) );
	}

	@Test
	public void arraysGoBothWaysAndABadElementBecomesNull() throws Exception
	{
		ArrayList<String> strings = new ArrayList<String>( Arrays.asList( "a", "b" ) );
		assertEquals( strings, Conversions.AS3toJavaArray_type_String( Conversions.JavatoAS3Array_type_String( strings ) ) );
		FREArray integers = FREArray.newArray( 2 );
		integers.setObjectAt( 0, FREObject.newObject( 4 ) );
		// Element 1 holds a String, so only it fails the Integer read; element 0 still converts,
		// giving [4, null].
		integers.setObjectAt( 1, FREObject.newObject( "x" ) );
		assertEquals( Arrays.asList( 4, null ), Conversions.AS3toJavaArray_type_Integer( integers ) );
	}

	@Test
	public void bitmapGoesBothWays()
	{
		Bitmap bitmap = Bitmap.createBitmap( 3, 2, Bitmap.Config.ARGB_8888 );
		// Sets the bottom-right pixel of the 3 x 2 bitmap, so the round trip must keep both its
		// position and its ARGB value.
		bitmap.setPixel( 2, 1, 0xFF336699 );
		Bitmap back = Conversions.AS3toJavaBitmap( Conversions.javaToAs3Bitmap( bitmap ) );
		assertEquals( 3, back.getWidth() );
		assertEquals( 0xFF336699, back.getPixel( 2, 1 ) );
	}

	@Test
	public void extensionCreatesTheCommandContextAndDisposesIt()
	{
		MyExtension extension = new MyExtension();
		FREContext context = extension.createContext( null );
		assertSame( context, MyExtension.AS3_CONTEXT );
		assertTrue( context.getFunctions().get( "command" ) instanceof AirCommand );
		extension.dispose();
		assertNull( MyExtension.AS3_CONTEXT );
	}
}
