/*
 * Holds a schema duration as separate sign, year, month, day, hour, minute and second fields. It
 * parses a string of the form PnYnMnDTnHnMnS and writes one back. equals and hashCode reduce the
 * value to two totals, months and seconds. As a result, equivalent forms such as P1Y and P12M are
 * equal, but months are never compared with days.
 */
package electric.util.time;

import electric.xml.io.schema.SchemaException;

/**
 *  This class is used specifically for simple schema types.  Refer to w3c
 *  schema spec for more details on the duration format.
 */

public class Duration
{
	private boolean		isNegative = false;
	private int 		years;
	private int			months;
	private int			days;
	private int			hours;
	private int			minutes;
	private double		seconds;



	public Duration()	{}



	public Duration( boolean isNegative, int years, int months, int days, int hours, int minutes, double seconds )	{

		this.isNegative = isNegative;
		this.years = years;
		this.months = months;
		this.days = days;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}


	/**
	 * Read in date and time fields.
	 *
	 * PnYnMnDTnHnMnS
	 */

	public Duration( String value ) throws SchemaException {

		int i = value.indexOf( "T" );
		// Skips the leading P, and also the minus sign when one is present.
		int start = 1;

		if ( value.indexOf("P") == -1 )
			throw new SchemaException( "duration must contain a P" );

		if ( value.startsWith( "-" ) )
		{
			isNegative = true;
			start++;
		}


		int end;
		if ( i != -1 )
		{
			end = i;

			//  parse time section: nHnMnS

			parseTime( value.substring(i+1) );

			//  done parsing time section
		}
		else
			end = value.length();

		// The date part is cut at T, so an M there means months, while parseTime sees only the
		// text after T, where M means minutes. For "-P1Y2M3DT4H5M6.5S", the time part "4H5M6.5S"
		// gives 4 hours, 5 minutes and 6.5 seconds, and the date part "1Y2M3D" gives 1 year, 2
		// months and 3 days.
		parseDate( value.substring(start,end) );
	}


	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append( "P" );
		if ( years != 0 )
			buffer.append( years+"Y" );

		if ( months != 0 )
			buffer.append( months+"M" );

		if ( days != 0 )
			buffer.append( days+"D" );

		if ( hours!=0 || minutes!=0 || seconds!=0 )
		{
			buffer.append( "T" );

			if ( hours != 0 )
				buffer.append( hours+"H" );

			if ( minutes != 0 )
				buffer.append( minutes+"M" );

			if ( seconds != 0 )
			{
				// Whole seconds print without a decimal, so 6.0 is written as "6S" while 6.5 is
				// written as "6.5S".
				if ( seconds == (int) seconds )
					//  it's an integer
					buffer.append( ((int)seconds)+"S" );
				else
					buffer.append( seconds+"S" );
			}
		}

		// A length of 1 means every field is zero and only "P" was written, so the result becomes
		// "PT0S", or "-PT0S" when negative.
		if ( buffer.length() == 1 )
			buffer.append( "T0S" );

		if ( isNegative )
			buffer.insert( 0, "-" );

		return buffer.toString();
	}




	public boolean equals( Object object )
	{
		if ( object == this )
			return true;

		if ( !(object instanceof Duration) )
			return false;

		Duration duration = (Duration) object;
		// For example, P1Y equals P12M because both give 12, and PT1H equals PT60M because both
		// give 3600 seconds. P1M does not equal P30D, because those totals are compared
		// separately.
		int megaMonths = ( years*12 + months );
		int otherMegaMonths = ( duration.years*12 + duration.months );
		double totalSeconds = ((days*24 + hours)*60 + minutes)*60 + seconds;
		double otherTotalSeconds = ((duration.days*24 + duration.hours)*60 + duration.minutes)*60 + duration.seconds;
		return ( isNegative==duration.isNegative && megaMonths==otherMegaMonths && totalSeconds==otherTotalSeconds );
	}


	public int hashCode()
	{
		// Built from the same month and second totals as equals, so equal durations hash alike.
		return (int) ( (isNegative?1:0) + (years*12 + months) + (((days*24 + hours)*60 + minutes)*60 + seconds) );
	}


	public void parseTime( String value )
	{
		int start = 0;

		int i = value.indexOf( "H" );
		if ( i != -1 )
		{
			hours = Integer.parseInt( value.substring(0,i) );
			start = i + 1;
		}

		// Each search for a unit starts the number just after the previous unit found. For "5M6S",
		// the minutes value is taken from index 0 to the M.
		i = value.indexOf( "M" );
		if ( i != -1 )
		{
			minutes = Integer.parseInt( value.substring(start,i) );
			start = i + 1;
		}

		i = value.indexOf( "S" );
		if ( i != -1 )
			seconds = Double.parseDouble( value.substring(start,i) );
	}



	public void parseDate( String value )
	{
		int start = 0;

		int i = value.indexOf( "Y" );
		if ( i != -1 )
		{
			years = Integer.parseInt( value.substring(0,i) );
			start = i + 1;
		}

		// Without a Y, start stays 0, so "2M3D" reads 2 months and then 3 days.
		i = value.indexOf( "M" );
		if ( i != -1 )
		{
			months = Integer.parseInt( value.substring(start,i) );
			start = i + 1;
		}

		i = value.indexOf( "D" );
		if ( i != -1 )
			days = Integer.parseInt( value.substring(start,i) );
	}




	public boolean isNegative()	{	return isNegative;	}

	public void	setNegative( boolean isNegative )	{	this.isNegative = isNegative;	}

	public int getYears()	{	return years;	}

	public void	setYears( int years )	{	this.years = years;	}

	public int getMonths()	{	return months;	}

	public void	setMonths( int months )	{	this.months = months;	}

	public int getDays()	{	return days;	}

	public void	setDays( int days )	{	this.days = days;	}

	public int getHours()	{	return hours;	}

	public void	setHours( int hours )	{	this.hours = hours;	}

	public int getMinutes()	{	return minutes;	}

	public void	setMinutes( int minutes )	{	this.minutes = minutes;	}

	public double getSeconds()	{	return seconds;	}

	public void setSeconds( int seconds )	{	this.seconds = seconds;	}
}
