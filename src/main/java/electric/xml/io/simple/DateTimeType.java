/*
 * Converts Dates to and from ISO-8601 text with java.time. Writing always gives the instant in UTC
 * with a trailing Z; reading accepts an ISO date-time with or without an offset.
 */
package electric.xml.io.simple;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

/**
 * The xsd:dateTime type, bound to java.util.Date. Values are written in UTC; a value read
 * without a time zone is taken as UTC.
 */
public class DateTimeType extends SimpleType
{
    protected String toText( Object object ) throws IOException
    {
        return DateTimeFormatter.ISO_INSTANT.format( ((Date)object).toInstant() );
    }

    protected Object fromText( String text ) throws IOException
    {
        try
        {
            TemporalAccessor time = DateTimeFormatter.ISO_DATE_TIME.parse( text.trim() );

            // When the text carries an offset, e.g. +02:00, that offset fixes the instant;
            // otherwise the local fields are read as UTC.
            if( time.isSupported( ChronoField.OFFSET_SECONDS ) )
                return Date.from( OffsetDateTime.from( time ).toInstant() );

            return Date.from( LocalDateTime.from( time ).toInstant( ZoneOffset.UTC ) );
        }
        catch( DateTimeParseException exception )
        {
            // Parse failures are turned into IOException, the one exception fromText may throw.
            throw new IOException( exception.toString() );
        }
    }
}
