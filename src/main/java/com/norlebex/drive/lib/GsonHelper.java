/*
 * Builds and caches two Gson configurations on first use: a general one that writes Date values as
 * ISO UTC strings, and one for exchange data that also parses such strings back into Date and
 * reads JSONObjectBlobify with that class's own deserializer. Each getter creates its instance
 * once and returns the same object on later calls. NullableDateTypeAdapter makes the same date
 * round trip as a single TypeAdapter and keeps explicit nulls in the output. Neither getter
 * registers it.
 */
package com.norlebex.drive.lib;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.norlebex.drive.lib.data.JSONObjectBlobify;
import com.norlebex.drive.lib.helpers.DateHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Lazily created shared Gson instances. */
public final class GsonHelper
{
    private GsonHelper()
    {
    }

    private static Gson defaultGson = null;

    /**
     * Gets the default gson instance. Caution, this is not used to parse exchange data, for that use
     * {@link #getCore360Gson()}.
     */
    public static Gson getDefaultGson( )
    {
        // Only a serializer is registered for Date here, so reading a date goes to Gson's own Date
        // adapter and not to the ISO parser.
        if ( defaultGson == null )
        {
            final GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter( Date.class, new DateSerializer() );
            defaultGson = builder.create();
        }
        return defaultGson;
    }

    private static Gson core360Gson = null;

    public static Gson getCore360Gson( )
    {
        if ( core360Gson == null )
        {
            final GsonBuilder builder = new GsonBuilder();
            // Gson tries the later Date registration first. Because that adapter has only a
            // deserializer, writes pass through to DateSerializer and reads use DateDeserializer.
            builder.registerTypeAdapter( JSONObjectBlobify.class, JSONObjectBlobify.getGsonDeserializer() );
            builder.registerTypeAdapter( Date.class, new DateSerializer() );
            builder.registerTypeAdapter( Date.class, new DateDeserializer() );
            core360Gson = builder.create();
        }
        return core360Gson;
    }

    public static final class NullableDateTypeAdapter extends TypeAdapter<Date>
    {
        @Override
        public Date read( final JsonReader reader ) throws IOException
        {
            // A JSON null is consumed so the reader moves past it, and it maps to a null Date
            // instead of being parsed.
            if ( reader.peek() == JsonToken.NULL )
            {
                reader.nextNull();
                return null;
            }

            final String jsonStr = reader.nextString();
            return deserializeToDate( jsonStr );
        }

        private synchronized Date deserializeToDate( final String jsonStr )
        {
            return DateHelper.parseIsoDate( jsonStr );
        }

        @Override
        public synchronized void write( final JsonWriter writer, final Date date ) throws IOException
        {
            if ( date == null )
            {
                // JsonWriter drops a null value, together with its pending property name, when
                // null serialization is off. Switching it on for this one value writes
                // {"when":null} instead of omitting "when", and the setting is then turned off
                // again.
                if ( !writer.getSerializeNulls() )
                {
                    writer.setSerializeNulls( true );
                    writer.nullValue();
                    writer.setSerializeNulls( false );
                }
                else
                {
                    writer.nullValue();
                }
            }
            else
            {
                final String dateStr = DateHelper.formatIsoUtcDate( date );
                writer.value( dateStr );
            }
        }
    }

    private static class DateDeserializer implements JsonDeserializer<Date>
    {
        final Logger log = LoggerFactory.getLogger( this.getClass() );

        @Override
        public Date deserialize( final JsonElement json, final Type typeOfT,
                final JsonDeserializationContext context ) throws JsonParseException
        {
            final String jsonStr = json.getAsString();
            // An empty string gives a null Date rather than a parse attempt.
            if ( TextUtils.isEmpty( jsonStr ) )
            {
                return null;
            }
            final Date result = DateHelper.parseIsoDate( jsonStr );
            final Date now = new Date();
            // A date later than the device clock is only logged; the parsed value is still
            // returned unchanged.
            if ( result.after( now ) )
            {
                log.warn( "time in the future: {}, jsonStr:{}", result.getTime(), jsonStr );
            }
            return result;
        }
    }

    private static class DateSerializer implements JsonSerializer<Date>
    {
        @Override
        public JsonElement serialize( final Date src, final Type typeOfSrc, final JsonSerializationContext context )
        {
            // A null date maps to a JSON null; any other date becomes an ISO UTC string primitive.
            if ( src == null )
            {
                return new JsonNull();
            }
            final String dateStr = DateHelper.formatIsoUtcDate( src );
            return new JsonPrimitive( dateStr );
        }
    }
}
