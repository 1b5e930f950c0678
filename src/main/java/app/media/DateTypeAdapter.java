/*
 * Gson adapter that writes Date values as strings in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in
 * GMT and parses them back, turning failures into null instead of errors.
 */
package app.media;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
    /**
     * The Z is a quoted literal, so the zone comes only from setTimeZone, which each method calls
     * first; the epoch prints as 1970-01-01T00:00:00.000Z.
     */
    public SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    @Override
    public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        final String text = json.getAsString();
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date date = null;
        try {
            // Text not matching the pattern leaves date null.
            date = format.parse(text);
        } catch (final ParseException e) {

        }

        return date;
    }

    @Override
    public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
        JsonElement jsonElement = null;
        try {
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            final String output = format.format(src);
            // Any exception leaves the element null.
            jsonElement = context.serialize(output);
        } catch (final Exception e) {
        }

        return jsonElement;
    }
}
