/*
 * Gson adapter that stores byte arrays as single Base64 strings instead of Gson's default arrays
 * of numbers. deserialize hands off to decodeBytes, which reads the element as a string. serialize
 * encodes with the same NO_WRAP flag, so the output has no line breaks and round-trips through
 * decodeBytes. The adapter takes effect only once it is registered for byte[] with a GsonBuilder.
 */
package com.mirarex.unlimited.vpn.unblock.websites.util;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ByteArrayJsonAdapter
		implements
		JsonDeserializer<byte[]>,
		JsonSerializer<byte[]>
{
	@Override
	public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException
	{
		return decodeBytes(json, typeOfT, context);
	}

	public byte[] decodeBytes(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException
	{
		// Input that is not a valid Base64 string makes getAsString or decode throw, and nothing
		// here converts that into a JsonParseException.
		return Base64.decode(json.getAsString(), Base64.NO_WRAP);
	}

	@Override
	public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context)
	{
		return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
	}
}
