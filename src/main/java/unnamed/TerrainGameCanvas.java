package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class TerrainGameCanvas extends Canvas
                                     implements Runnable
{
	public static boolean active;
	public static int screenWidth;
	public static int centerY;
	public static int centerX;
	public static int clipOffsetX;
	public static int contentTop;
	public static int rowHeight;
	public static long timeUnit;
	public static int dirtyMask;
	public static int lineHeight;
	public static MenuItem hudFont;
	public static MenuItem dimFont;
	public static MenuItem focusFont;
	public static boolean imagesLoaded;
	public static Image[] images = new Image[ 184 ];
	public static Image logoImage;
	public static Image backgroundImage;
	private static Random random;
	public static final byte[] sqrtTable;
	public static int stateValue;
	public static int stateCount;
	public static boolean stateFlag;
	public static String[] labels2;
	public static boolean[] itemEnabled;
	public static int itemCount;
	public static int offsetX;
	public static int focusIndex;
	public static int offsetY;
	public static int visibleRowCount;

	public static final void loadImages2()
	{
		logoImage = null;
		backgroundImage = null;
		unloadResource( 1, 109 );
		unloadResource( 1, 108 );
		unloadResource( 1, 2 );
		System.gc();
		for( int imageIdx = 0; imageIdx < 184; imageIdx++ )
		{
			if( "".charAt( imageIdx ) != 65535 )
			{
				if( imageIdx >= 69 && imageIdx < 80 )
				{
					images[ imageIdx ] = loadImage( "".charAt( imageIdx ), 1 );

				}
				else if( imageIdx >= 130 && imageIdx < 180 )
				{

					images[ imageIdx ] = loadImage( "".charAt( imageIdx ), 2 );

				}
				else if( imageIdx >= 180 && imageIdx < 184 )
				{

					if( imageIdx == 180 )
					{
						images[ 180 ] = loadImage( "".charAt( imageIdx ), 7 );
						images[ 181 ] = loadImage( "".charAt( imageIdx ), 8 );
						images[ 182 ] = loadImage( "".charAt( imageIdx ), 9 );
						images[ 183 ] = loadImage( "".charAt( imageIdx ), 10 );

					}
				}
				else if( imageIdx == 39 || imageIdx == 40 )
				{
					if( imageIdx == 39 )
					{
						images[ 39 ] = loadImage( "".charAt( imageIdx ), 0 );
						images[ 40 ] = loadImage( "".charAt( imageIdx ), 6 );

					}
				}
				else
					images[ imageIdx ] = loadImage( "".charAt( imageIdx ), 0 );

			}
		}
		for( int imageIdx = 0; imageIdx < 184; imageIdx++ )
		{
			if( "".charAt( imageIdx ) != 65535 )
				unloadResource( 1, "".charAt( imageIdx ) );

		}
		imagesLoaded = true;
		layoutScreen();
		computeLayout();
	}

	public static final void drawBox( Graphics g, int posX, int posY, int width, int height, int borderColor, int fillColor )
	{
		g.setColor( borderColor );
		g.drawRect( posX, posY, width - 1, height - 1 );
		g.setColor( fillColor );
		g.fillRect( posX + 1, posY + 1, width - 2, height - 2 );
	}

	public static final void drawProgressBar( Graphics g, int posX, int posY, int width, int height, int borderColor, int trackColor, int fillColor, int value, int maxValue )
	{
		int fillWidth = ( value * ( width - 2 ) ) / maxValue;
		g.setColor( borderColor );
		g.drawRect( posX, posY, width - 1, height - 1 );
		g.setColor( fillColor );
		g.fillRect( posX + 1, posY + 1, fillWidth, height - 2 );
		g.setColor( trackColor );
		g.fillRect( posX + 1 + fillWidth, posY + 1, ( width - 2 ) - fillWidth, height - 2 );
	}

	public static final void drawPageDots( Graphics g, int activeIndex, int count )
	{
		int radius = 0;
		int cx = 0;
		int dotSpacing = 7 + 8;
		int startX = ( screenWidth - ( dotSpacing * ( count - 1 ) ) ) / 2;
		int centerY = 32;
		for( int i = 0; i < count; i++ )
		{
			int size = 6 + ( i == activeIndex ? 2 : 0 );
			g.setColor( 0 );
			g.fillRect( startX - ( size / 2 ), centerY - ( size / 2 ), size, size );
			int innerSize = size - 2;
			g.setColor( i == activeIndex ? 16776960 : 65535 );
			g.fillRect( startX - ( innerSize / 2 ), centerY - ( innerSize / 2 ), innerSize, innerSize );
			startX += 7 + 8;
		}
	}

	public static final void drawRow( Graphics g, int posX, int rowY, int itemIndex, int value, int maxValue, boolean isFocused, MenuItem font, int indicatorIdx )
	{
		String labelText = getString( itemIndex );
		String prefix = "";
		if( isFocused )
		{
			if( value <= maxValue && value != indicatorIdx )
				prefix = "";
			String text = new StringBuffer().append( prefix ).append( labelText ).toString();
			if( getRemainingBudget() > 0 && value != maxValue )
				text = new StringBuffer().append( text ).append( "" ).toString();
			labelText = text;
		}
		int boxSize = lineHeight;
		drawBox( g, posX, rowY + boxSize - 1, ( boxSize * 3 ) + 1, boxSize, 16777215, 0 );
		font.drawString( g, labelText, centerX, rowY + 0, 17 );
		font.drawString( g, Integer.toString( value ), posX + ( ( boxSize * 3 ) + 1 ) / 2, rowY + boxSize + 0, 17 );
		drawProgressBar( g, ( posX * 2 ) + ( boxSize * 3 ), rowY + boxSize + 1, screenWidth - posX - ( ( posX * 2 ) + ( boxSize * 3 ) ), boxSize - 4, 16777215, 0, 16776960, value, maxValue );
	}

	public static final int drawItemList( Graphics g, int startY, int visibleHeight, int itemWidth )
	{
		if( visibleHeight < itemCount )
			visibleRowCount = visibleHeight;
		// scroll bar when there are more rows than fit
		if( offsetX > visibleHeight )
		{
			int trackX = ( ( screenWidth - itemWidth ) - 6 );
			int maxScroll = rowHeight * visibleHeight;
			g.setColor( 0 );
			g.fillRect( trackX + 1, startY + 1, 4, maxScroll - 2 );
			g.setColor( 32767 );
			g.fillRect( trackX + 1, startY + 1 + ( ( ( maxScroll - 2 ) * offsetY ) / ( ( offsetX - visibleHeight ) + 1 ) ), 4, maxScroll / ( ( offsetX - visibleHeight ) + 1 ) );
			g.setColor( 16777215 );
			g.drawRect( trackX, startY, 5, maxScroll - 1 );
		}
		for( int i = offsetY; i < Math.min( itemCount, offsetY + visibleHeight ); i++ )
		{
			if( ( dirtyMask & ( 1 << ( i - offsetY ) ) ) != 0 )
			{
				MenuItem font;
				if( focusIndex == i )
					font = focusFont;
				else
					font = itemEnabled[ i ] ? hudFont : dimFont;
				font.drawString( g, labels2[ i ], itemWidth, startY + 0, 20 );
			}
			startY += rowHeight;
		}
		return startY;
	}

	public static final int randomInt( int maxExclusive )
	{
		if( random == null )
			random = new Random( System.currentTimeMillis() );
		return Math.abs( random.nextInt() ) % maxExclusive;
	}

	public static final boolean saveRecord( String recordStore, int recordId, byte[] data )
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore( recordStore, true );
			byte[] pad = { 0 };
			while( rs.getNumRecords() < recordId )
			{
				rs.addRecord( pad, 0, pad.length );
			}
			rs.setRecord( recordId, data, 0, data.length );
			rs.closeRecordStore();
		}
		catch( Exception e )
		{
			return false;
		}
		return true;
	}

	public static final byte[] loadRecord( String recordStore, int recordId )
	{
		byte[] data = null;
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore( recordStore, true );
			data = new byte[ rs.getRecordSize( recordId ) ];
			System.arraycopy( rs.getRecord( recordId ), 0, data, 0, data.length );
		}
		catch( InvalidRecordIDException e1 )
		{
		}
		catch( Exception e3 )
		{
		}
		finally
		{
			if( rs != null )
			{
				try
				{
					rs.closeRecordStore();
				}
				catch( Exception e5 )
				{
				}
			}
		}
		return data;
	}

	public static final void deleteRecord( String recordStore )
	{
		try
		{
			RecordStore.deleteRecordStore( recordStore );
		}
		catch( Exception e )
		{
		}
	}

	public static final DataInputStream openRecordInput( String recordStore, int recordId )
	{
		DataInputStream dataInputStream = null;
		byte[] data = loadRecord( recordStore, recordId );
		if( data != null )
			dataInputStream = new DataInputStream( new ByteArrayInputStream( data ) );
		return dataInputStream;
	}

	// Fixed-point sine of an angle in degrees, 1.0 == 1024
	public static final int sinFixed( int angle )
	{
		boolean belowZero = false;
		boolean invertQuadrant = false;
		if( angle < 0 )
		{
			belowZero = true;
			angle = -angle;
		}
		if( angle >= 360 )
			angle %= 360;
		if( angle > 180 )
		{
			invertQuadrant = true;
			angle = 360 - angle;
		}
		if( angle > 90 && angle <= 180 )
			angle = 180 - angle;
		int index = angle * 90 / 90;
		int value;
		if( index < 90 )
			value = toUnsigned( sineTable[ index ] );
		else
			value = 256;
		if( invertQuadrant )
			value *= -1;
		if( belowZero )
			value *= -1;
		return value << 2;
	}

	public static final int cosFixed( int angle )
	{
		return sinFixed( angle + 90 );
	}

	// Integer square root: table estimate, refined by Newton steps for larger inputs
	public static final int isqrt( int n )
	{
		boolean useFiveBits = false;
		boolean useNineBits = false;
		if( n < 0 )
			return 65535;
		int estimate;
		if( n >= 65536 )
		{
			if( n >= 16777216 )
			{
				if( n >= 268435456 )
				{
					if( n >= 1073741824 )
					{
						estimate = toUnsigned( sqrtTable[ n >> 24 ] ) << 8;

					}
					else
					{
						estimate = toUnsigned( sqrtTable[ n >> 22 ] ) << 7;

					}
				}
				else if( n >= 67108864 )
				{
					estimate = toUnsigned( sqrtTable[ n >> 20 ] ) << 6;

				}
				else
				{
					estimate = toUnsigned( sqrtTable[ n >> 18 ] ) << 5;

				}
			}
			else
			{
				if( n >= 1048576 )
				{
					if( n >= 4194304 )
					{
						estimate = toUnsigned( sqrtTable[ n >> 16 ] ) << 4;

					}
					else
					{
						estimate = toUnsigned( sqrtTable[ n >> 14 ] ) << 3;

					}
				}
				else if( n >= 262144 )
				{
					estimate = toUnsigned( sqrtTable[ n >> 12 ] ) << 2;

				}
				else
				{
					estimate = toUnsigned( sqrtTable[ n >> 10 ] ) << 1;

				}
				useNineBits = true;
			}
		}
		else
		{
			if( n < 256 )
			{
				return toUnsigned( sqrtTable[ n ] ) >> 4;
			}
			if( n >= 4096 )
			{
				if( n >= 16384 )
				{
					estimate = ( toUnsigned( sqrtTable[ n >> 8 ] ) >> 0 ) + 1;

				}
				else
				{
					estimate = ( toUnsigned( sqrtTable[ n >> 6 ] ) >> 1 ) + 1;

				}
			}
			else if( n >= 1024 )
			{
				estimate = ( toUnsigned( sqrtTable[ n >> 4 ] ) >> 2 ) + 1;

			}
			else
			{
				estimate = ( toUnsigned( sqrtTable[ n >> 2 ] ) >> 3 ) + 1;

			}
			useFiveBits = true;
		}
		if( !useFiveBits )
		{
			if( useNineBits )
			{
				estimate = ( ( estimate + 1 ) + ( n / estimate ) ) >> 1;

			}
			else
			{
				int refined = ( ( estimate + 1 ) + ( n / estimate ) ) >> 1;
				estimate = ( ( refined + 1 ) + ( n / refined ) ) >> 1;

			}
		}
		if( estimate * estimate > n )
			estimate--;
		return estimate;
	}

	public static final void clear( int[] out )
	{
		out[ 1 ] = 0;
		out[ 0 ] = 0;

	}

	public static final void copy( int[] out, int[] data )
	{
		out[ 0 ] = data[ 0 ];
		out[ 1 ] = data[ 1 ];

	}
}
