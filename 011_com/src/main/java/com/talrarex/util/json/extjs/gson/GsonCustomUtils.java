package com.talrarex.util.json.extjs.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.talrarex.util.json.extjs.gson.serializers.ColumnXTypeSerializer;
import com.talrarex.util.json.extjs.gson.serializers.FieldTypeSerializer;
import com.talrarex.util.json.extjs.gson.serializers.FormVTypeSerializer;
import com.talrarex.util.json.extjs.gson.serializers.FormXTypeSerializer;
import com.talrarex.util.json.extjs.gson.tokens.JsonStoreArrayOfMapsTypeToken;
import com.talrarex.util.json.extjs.gson.tokens.JsonStoreIntegerArrayTypeToken;
import com.talrarex.util.json.extjs.gson.tokens.JsonStoreMapTypeToken;
import com.talrarex.util.json.extjs.gson.tokens.JsonStoreStringArrayTypeToken;
import com.talrarex.util.json.extjs.gson.tokens.JsonStoreTypeToken;
import com.talrarex.util.json.extjs.objects.JsonStore;
import com.talrarex.util.json.extjs.types.ColumnXType;
import com.talrarex.util.json.extjs.types.FieldType;
import com.talrarex.util.json.extjs.types.FormVType;
import com.talrarex.util.json.extjs.types.FormXType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Zawiera metody pomocnicze dla Gsona
 * 
 */
public class GsonCustomUtils {

	/**
	 * Tworzy ciag znakow w formacie JSON dla klasy JsonStore
	 * 
	 * @param jsonStore - Struktura danych, ktora ma byc przekazana do gsona
	 * @return String - Ciag znakow
	 */
	public String getJsonForExtJsonStore(JsonStore jsonStore){
        // Each call builds a new Gson, so the serializers registered below apply to every
        // FieldType, FormXType, FormVType and ColumnXType value found anywhere inside the store.
        GsonBuilder gsonBuilder = GsonFactory.getGsonBuilder(); //get GsonBuilder instance
        //register GSON modifier types
        gsonBuilder.registerTypeAdapter(FieldType.class, new FieldTypeSerializer());
        gsonBuilder.registerTypeAdapter(FormXType.class, new FormXTypeSerializer());
        gsonBuilder.registerTypeAdapter(FormVType.class, new FormVTypeSerializer());
        gsonBuilder.registerTypeAdapter(ColumnXType.class, new ColumnXTypeSerializer());
                
        Gson gson = gsonBuilder.create();
        
        // Serializing by the token's declared type, not the runtime class of jsonStore, keeps Gson
        // on the same type description on every call.
        TypeToken<JsonStore> typeToken = new JsonStoreTypeToken();
        Type type = typeToken.getType();

        return gson.toJson(jsonStore, type);
	}
	
	/**
	 * Przetwarza dane zwrocone przez JSON'a jako String
	 * na strukture kluczy i danych. Nastepnie zwraca 
	 * lista struktur.
	 * 
	 * @param sJsonStoreResponse - Ciag znakow zwroconych z requesta przez JSON'a
	 * @return List<Map<String,String>>
	 * @throws JsonParseException 
	 */
	public List<Map<String,String>> getMapDataForExtJsonStore(String sJsonStoreResponse) throws JsonParseException{
		// Input is first read as one JSON object and wrapped in a one-element list; only if that
		// fails is it read as an array of objects. For example, {"a":"1"} gives a list of size 1,
		// and [{"a":"1"},{"a":"2"}] gives size 2. If both reads fail, the second exception reaches
		// the caller.
		List<Map<String,String>> lJsonResponse = null;
		Gson gson = new Gson();
		
		try{
			TypeToken<Map<String,String>> mapTypeToken = new JsonStoreMapTypeToken();
			Type mapType = mapTypeToken.getType();
			
			Map<String,String> mJsonResponse = gson.fromJson(sJsonStoreResponse, mapType);
			
			lJsonResponse = new ArrayList<Map<String,String>>(1);
			lJsonResponse.add(mJsonResponse);
		}
		catch(JsonParseException jpe1){
			try{
				TypeToken<List<Map<String,String>>> arrayTypeToken = new JsonStoreArrayOfMapsTypeToken();
				Type arrayType = arrayTypeToken.getType();
				
				lJsonResponse = gson.fromJson(sJsonStoreResponse, arrayType);
			}
			catch(JsonParseException jpe2){
				throw jpe2;
			}
		}
				
		return lJsonResponse;
	}
	
	/**
	 * Przetwarza dane zwrocone przez JSON'a jako String
	 * na tablice wartosci. Nastepnie zwraca 
	 * wypelniona liste zawierajaca te wartosci.
	 * 
	 * @param sJsonStoreResponse - Ciag znakow zwroconych z requesta przez JSON'a
	 * @return List<String>
	 */
	public List<String> getArrayStringData(String sJsonStoreResponse){
		// Accepts a JSON array of strings or a single JSON string. For example, ["x","y"] gives
		// two entries and "x" gives a one-element list. A failure in the single-value read is not
		// caught.
		List<String> lJsonResponse = null;
		Gson gson = new Gson();
		
		try{
			TypeToken<List<String>> arrayTypeToken = new JsonStoreStringArrayTypeToken();
			Type arrayType = arrayTypeToken.getType();
			
			lJsonResponse = gson.fromJson(sJsonStoreResponse, arrayType);
		}
		catch(JsonParseException jpe1){
			lJsonResponse = new ArrayList<String>(1);
			lJsonResponse.add(gson.fromJson(sJsonStoreResponse, String.class));
		}
		
		return lJsonResponse;
	}
	
	/**
	 * Przetwarza dane zwrocone przez JSON'a jako String
	 * na tablice liczb calkowitych. Nastepnie zwraca zwraca 
	 * wypelniona liste zawierajaca te liczby.
	 * 
	 * @param sJsonStoreResponse - Ciag znakow zwroconych z requesta przez JSON'a
	 * @return List<Integer>
	 */
	public List<Integer> getArrayIntegerData(String sJsonStoreResponse){
		// Same two-step read for integers. For example, [1,2] gives two entries and 5 gives [5]. A
		// failure in the single-value read is not caught.
		List<Integer> lJsonResponse = null;
		Gson gson = new Gson();
		
		try{
			TypeToken<List<Integer>> arrayTypeToken = new JsonStoreIntegerArrayTypeToken();
			Type arrayType = arrayTypeToken.getType();
			
			lJsonResponse = gson.fromJson(sJsonStoreResponse, arrayType);
		}
		catch(JsonParseException jpe1){
			lJsonResponse = new ArrayList<Integer>(1);
			lJsonResponse.add(gson.fromJson(sJsonStoreResponse, Integer.class));
		}
		
		return lJsonResponse;
	}
}
