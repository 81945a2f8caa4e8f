/*
 * Sends a form-encoded HTTP POST to a service URL and parses the reply as one JSON object.
 * ExcecuteDBServiceMethod builds the request body from the name/value pairs, reads the whole
 * response line by line, and returns a JSONObject built from that text. A body of just "null" is
 * treated as a failure of the server script. IO and protocol errors are logged and rethrown as
 * RuntimeException, and JSON parse errors are logged and rethrown unchanged.
 */
package com.talvebex.voidengine.core_modules;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DBModule
{
    HashMap<String, Connection> databaseSystemMap;

    public DBModule() {
        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "DBModule", "Initialized.");
    }

    public void ConnectToDB(String dbURL, String user, String password) {

    }


	/**
	 * The network call blocks, so the calling thread waits for the full response.
	 */
	public JSONObject ExcecuteDBServiceMethod(String serviceURL, ArrayList<NameValuePair> serviceArguments) throws RuntimeException, JSONException {
		LogSystem logger = VoidEngineCore.GetVoidCore().GetLogSystem();
        if (LogSystem.Enabled)
            logger.Log(LogSystem.Channel.Info, "DBModule", "Excecuting http post for php service script at URL: " + serviceURL);

        try {
			// A new client is created for each call; nothing is shared between requests.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(serviceURL);
			httppost.setEntity(new UrlEncodedFormEntity(serviceArguments));
					
			// response data via JSON format
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is =entity.getContent();
				
			// Decodes the body as ISO-8859-1 through a reader with an 8-character buffer.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			// The first line is read outside the loop; for an empty body readLine returns null,
			// the text becomes "null\n", and the check below treats it as a null response.
			sb.append(reader.readLine() + "\n");
			
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			String result = sb.toString();

            // Compares against "null\n" because every appended line ends with a newline; "NULL"
            // matches too, since case is ignored.
            if (result.equalsIgnoreCase("null\n")) {
                logger.Log(LogSystem.Channel.Error, "DBModule", "A response was recieved but it was null. Most likely an error in the PHP script. Go check it's error_log on your server.");
                logger.Log(LogSystem.Channel.Error, "DBModule", "This can also be due to the method name passed not being existant in the PHP script");
                throw new RuntimeException();
            }

            if (LogSystem.Enabled) {
                logger.Log(LogSystem.Channel.Info, "DBModule", "Http response successful. Returning data via JSON.");
                logger.Log(LogSystem.Channel.Info, "DBModule", result);
            }

            // Throws JSONException when the text is not a JSON object, for example a JSON array.
            return new JSONObject(result);
		} catch (JSONException e) {
            logger.Log(LogSystem.Channel.Error, "DBModule", "Failed converting result to a JSONArray: " + e.toString());
			throw e;
		} catch (UnsupportedEncodingException e) {
            logger.Log(LogSystem.Channel.Error, "DBModule", "Error in http connection: " + e.toString());
			e.printStackTrace();
            throw new RuntimeException("UnsupportedEncoding");
		} catch (ClientProtocolException e) {
            logger.Log(LogSystem.Channel.Error, "DBModule", "Error in http connection: " + e.toString());
			e.printStackTrace();
            throw new RuntimeException("UnsupportedEncoding");
		} catch (IOException e) {
            logger.Log(LogSystem.Channel.Error, "DBModule", "Error in http connection: " + e.toString());
			e.printStackTrace();
            throw new RuntimeException("IO Issuue");
		}
	}
}
