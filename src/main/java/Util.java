/*
 * Static helpers: the area of a polygon and the length of an open polyline from parallel
 * coordinate arrays, a parser turning name:value-list text into a Map of Vectors, and formatting
 * of a double to the decimals implied by Session.measureAccuracy, whose scale is cached on first
 * use.
 */
import ch.infogrips.util.Map;

import java.util.Vector;

public class Util {


	private static boolean accuracyFirst = true;
	private static double accuracy = 1000.0;
	private static int accuracyDecimals = 3;


	/**
	 * Shoelace formula: each vertex adds x times the y difference between its next and previous
	 * vertex, wrapping at both ends; half the absolute sum is the area for either winding. The
	 * unit square (0,0),(1,0),(1,1),(0,1) sums 0+1+1+0=2, giving 1.
	 */
	public static double getPolylineArea( double[] x, double[] y, int np ) {

		int i, j1, j2;
		double area = 0.0;

		for( i=0; i < np; i++ ) {
			if( i == 0 ) {

				j1 = i + 1;
				j2 = np - 1;
			}
			else if( i == np-1 ) {
				j1 = 0;
				j2 = i - 1;
			}
			else {
				j1 = i + 1;
				j2 = i - 1;
			}

			area += x[ i ] * ( y[ j1 ] - y[ j2 ] );
		}
		area = area / 2;

		area = Math.abs( area );

		return( area );
	}


	/**
	 * Sums the lengths of consecutive segments without closing back to the first point;
	 * (0,0),(3,4) gives 5.
	 */
	public static double getPolylineLength( double[] x, double[] y, int np ) {

		int i;
		double dx;
  	    double dy = 0.0;
  	    double len;

 		len = 0.0;
		for( i=1; i < np; i++ ) {
			dx = x[ i ] - x[ i-1 ];
			dy = y[ i ] - y[ i-1 ];
			len +=  Math.sqrt( dx * dx + dy * dy );
		}

		return( len );
	}




	/**
	 * Splits on ';', and each segment is a name, then ':' (or ',' if there is none), then
	 * comma-separated values, so "a:1,2;b:3" gives a→[1,2] and b→[3]. A name without values maps
	 * to null, empty input returns null, and a segment without a separator stops parsing.
	 */
	public static Map parseNameValues( String org ) {

		Map map = null;
	
		Vector varr = null;
		String name = null;
		String value = null;
		String rest = null;
		int pos1 = -1;
		int pos2 = -1;

  		org = org.trim();
		if(org.length() <= 0) org = null;

		while( org != null ) {

  			varr = null;


  			pos1 = org.indexOf( ":" );
  			if( pos1 < 0 ) pos1 = org.indexOf( "," );
  			pos2 = org.indexOf(";" );

  			if( pos2 < 0 ) pos2 = org.length();
  			// A ':' of a later segment does not count; the segment's own ',' is taken then.
  			if( pos1 > pos2 ) pos1 = org.substring( 0, pos2 ).indexOf( "," );

  			if( pos1 < 0 ) break;


  			name = org.substring( 0, pos1 );
  			if( pos2> org.length() ) rest = null;
  			else {
  				rest = org.substring( pos1 + 1, pos2 );
  				rest = rest.trim();
  				if(rest.length() <= 0) rest = null;
  			}

  			if( pos2 + 1 > org.length() ) org = null;
  			else {
  				org = org.substring( pos2 + 1 );
  				org = org.trim();
  				if(org.length() <= 0) org = null;
  			}


  			while( rest != null ) {

				pos1 = rest.indexOf( "," );
				if( pos1 < 0 ) pos1 = rest.length();

				if( pos1 < 0 ) break;

				value = rest.substring( 0, pos1 );
				if(pos1 + 1 > rest.length()) rest = null;
				else {
					rest = rest.substring( pos1 + 1 );
					rest = rest.trim();
					if(rest.length() <= 0) rest = null;
				}



				if( varr == null ) varr = new Vector( 5 );

				varr.addElement( value );
			}

			if( map == null ) map = new Map( 5 );


			map.put( name, varr );

		}
		return( map );
	}

	public static String realToStringbyMeasureAccuracy( double d ) {

		int pos;
		
		String str;
		String str1;
		String str2;

        // Computed once: an accuracy of 0.01 gives a scale of 100, whose three digits mean two
        // decimals; later changes to Session.measureAccuracy are ignored.
        if( Util.accuracyFirst == true ) {
            Util.accuracyFirst = false;

			Util.accuracy = 1.0 / Session.measureAccuracy;


			str = String.valueOf( (long) Util.accuracy );
            Util.accuracyDecimals = str.length() - 1;

            if( Util.accuracyDecimals < 0 )
		        Util.accuracyDecimals = 0;
				
        }	


        str = String.valueOf( Math.round( d * Util.accuracy ) );

        // The padding keeps a leading digit: 5 with two decimals becomes "005", then "0.05".
        while( str.length() <= Util.accuracyDecimals )
            str = "0" + str;

        pos = str.length() - Util.accuracyDecimals;

        str1 = str.substring( 0, pos );
        str2 =  str.substring( pos );

        str = str1 + "." + str2;

        return( str );
    }

}
