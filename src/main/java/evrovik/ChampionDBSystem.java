/*
 * Connects the game to a remote score service: each request is a list of name/value arguments
 * tagged by a "method" value, and each JSON reply is parsed into Champion and GeoScore records
 * kept in fields. Login stores the username in a field and writes the credentials to a file, and
 * UploadHighScore and CalcAllGeoScores later send that stored username, so they rely on an earlier
 * successful Login. LocationFix resolves country, state and city through a callback; callers poll
 * IsFetchingGeofix and then LocationFixSuccessful, and the resulting fields go out with uploads
 * and champion queries. The network-facing methods return an int code where NOERROR means success,
 * and every caught exception or offline state becomes ERROR_NO_NETWORKS_AVAILABLE.
 */
package evrovik;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvebex.voidengine.GameplaySystem;
import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.DBModule;
import com.talvebex.voidengine.core_modules.SerializationModule;
import com.talvebex.voidengine.core_systems.CraftGameplaySystem;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.utility.AndroidLocationFinder;
import com.talvebex.voidengine.utility.TwoReturnValues;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

///<summary>
///The purpose of this system is to provide a way to interact with the
///game database. It handles login, registration, score uploads and tracks
///the player's champion and rival records.
///</summary>
public class ChampionDBSystem extends CraftGameplaySystem
{
    /**
     * Set to -1 so it cannot collide with the error codes 0 to 7; Login and Register compare the
     * service's "error" field against this same value to detect success.
     */
    public static final int NOERROR = -1;

    /**
     * Account-related codes; Login also returns ERROR_USERNAME_NOTFOUND itself, without any
     * request, when either credential is blank.
     */
    public static final int ERROR_USERNAME_TAKEN = 0;
    public static final int ERROR_EMAILADDRESS_TAKEN = 1;
    public static final int ERROR_USERNAME_NOTFOUND = 2;
    public static final int ERROR_PASSWORD_INCORRECT = 3;
    public static final int ERROR_UNFILLED_FIELDS = 4;

    /**
     * ERROR_NO_GEOSCORES is the one reply value CalcAllGeoScores treats as "nothing to read"
     * rather than success.
     */
    public static final int ERROR_NO_NETWORKS_AVAILABLE = 5;
    public static final int ERROR_NO_GEOSCORES = 6;
    public static final int ERROR_PHP_SCRIPT = 7;

    /**
     * One score entry with its placement and location, filled directly from the keys of a JSON
     * object.
     */
    public static class GeoScore
    {
        public int Placement;
        public String Country;
        public String State;
        public String City;
        public String Difficulty;
        public int Score;

        /**
         * getInt and getString throw JSONException on a missing or mistyped key, so one bad field
         * aborts the whole parse in the calling method.
         */
        public GeoScore(JSONObject champJSONObj) throws JSONException
        {
            Placement = champJSONObj.getInt("placement");
            Country = champJSONObj.getString("country");
            State = champJSONObj.getString("state");
            City = champJSONObj.getString("city");
            Difficulty = champJSONObj.getString("difficulty");
            Score = champJSONObj.getInt("score");
        }
    }

    /**
     * Pairs a username with the nested geoscore record of that player.
     */
    public static class Champion
    {
        public String Name;
        public GeoScore GeoScore;

        public Champion(JSONObject champJSONObj) throws JSONException
        {
            Name = champJSONObj.getString("username");
            GeoScore = new GeoScore(champJSONObj.getJSONObject("geoscore"));
        }
    }

    /**
     * Filled only by CalcAllGeoScores and stays null until the first fetch that gets past the
     * error check.
     */
    private GeoScore[] geoscores = null;

    //This class will connect to a DBService on the website.
    Geocoder geocoder;
    /**
     * Default endpoint; OnInit replaces it when the ChampionServiceURL system property is set.
     */
    private String serviceURL = "https://scores.example/gamesanctum/escape-cyrocon/dbservice-escape-cyrocon.php";

    /**
     * Location fields are null before any LocationFix call, empty strings while a fix runs or
     * after it fails, and geocoder values once resolved; they are sent unchanged with uploads and
     * champion queries.
     */
    private String countryFix;
    private String stateFix;
    private String cityFix;
    /**
     * True from the start of LocationFix until the callback, or a finder that fails to start,
     * clears it.
     */
    private boolean fetchingLocation;

    /**
     * Set to true only by a successful Login; OnInit is the only place that sets it false.
     */
    private boolean loggedIn;
    /**
     * True when the last upload reply carried no rival_record.
     */
    private boolean supremeChampion;
    private Champion playerChamp;
    /**
     * Replaced only when an upload reply includes a rival, so it can hold an older rival; check
     * IsSupremeChampion first.
     */
    private Champion rivalChamp;
    /**
     * Identity sent with later uploads and geoscore fetches; null until Login succeeds.
     */
    private String username;
    private String password;
    private String regEmailAddress;

    /**
     * Must run before LocationFix, because the geocoder used inside its callback is created here.
     */
    @Override
    public void OnInit()
    {
        //Tracks if we are logged in or not
        loggedIn = false;

        //The system property ChampionServiceURL points the service elsewhere, such as at a local server
        serviceURL = System.getProperty("ChampionServiceURL", serviceURL);

        //Initialize geo location "geo-fix" system.
        Context context = VoidEngineCore.GetVoidCore().GetActivity();
        // An English locale makes the returned address names English whatever the device language
        // is.
        geocoder = new Geocoder(context, Locale.ENGLISH);
        // Starting at null keeps LocationFixSuccessful false until a fix has resolved.
        countryFix = null;
        stateFix = null;
        cityFix = null;
    }

    /**
     * All work happens in the direct method calls, which return only after the service reply has
     * been handled.
     */
    @Override
    public void OnUpdate()
    {

    }

    ////////////////////////////////////////////////////////////////
    public int UploadHighScore()
    {
        // Succeeds unless offline or the request or parse fails; unlike Login, the reply's "error"
        // field is not read here.
        int errorCode = NOERROR;

        if(IsOnline())
        {
            //Fetch controller systems
            GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
            // Both systems are looked up by their registered name on each call.
            DifficultySystem difficultySystem = (DifficultySystem) gameplaySystem.GetCraftGameplaySystem("DifficultySystem");
            ScoreSystem scoreSystem = (ScoreSystem) gameplaySystem.GetCraftGameplaySystem("ScoreSystem");

            //Fetch database system
            DBModule dbModule = VoidEngineCore.GetVoidCore().GetDatabaseModule();

            //Create args
            ArrayList<NameValuePair> serviceArgs = new ArrayList<NameValuePair>();
            serviceArgs.add(new BasicNameValuePair("username", username));
            serviceArgs.add(new BasicNameValuePair("difficulty", difficultySystem.GetDifficultyAsName()));
            serviceArgs.add(new BasicNameValuePair("score", scoreSystem.GetScoreAsString()));
            // These may be null or empty when no location fix has succeeded.
            serviceArgs.add(new BasicNameValuePair("country", countryFix));
            serviceArgs.add(new BasicNameValuePair("state", stateFix));
            serviceArgs.add(new BasicNameValuePair("city", cityFix));
            serviceArgs.add(new BasicNameValuePair("method", "upload_score"));

            try
            {
                //Execute method
                JSONObject json_data = dbModule.ExcecuteDBServiceMethod(serviceURL, serviceArgs);

                //If the rival record doesn't exist take it to mean, we are the first and only champion
                if(!json_data.has("rival_record"))
                {
                    //Parse and save champions
                    JSONObject playerRecord = json_data.getJSONObject("player_record");
                    // rivalChamp is left untouched on this path.
                    playerChamp = new Champion(playerRecord);
                    supremeChampion = true;
                }
                else
                {
                    //Parse and save player and rival champions
                    JSONObject playerRecord = json_data.getJSONObject("player_record");
                    JSONObject rivalRecord = json_data.getJSONObject("rival_record");
                    playerChamp = new Champion(playerRecord);
                    rivalChamp = new Champion(rivalRecord);
                    supremeChampion = false;
                }
            }
            catch (JSONException e)
            {
                // A malformed reply is reported with the same code as a lost connection.
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "ChampionDBSystem", "Failed to parse JSON data.");
                e.printStackTrace();
                errorCode = ERROR_NO_NETWORKS_AVAILABLE;
            }
            catch(Exception e)
            {
                //The service call failed, report it as a network error
                errorCode = ERROR_NO_NETWORKS_AVAILABLE;
            }
        }
        else
        {
            //We could not connect to any network, so we should not even be here
            errorCode = ERROR_NO_NETWORKS_AVAILABLE;
        }

        return errorCode;
    }

    ////////////////////////////////////////////////////////////////
    public int Login(String username, String password)
    {
        // trim makes input such as "  " count as blank; a null argument throws
        // NullPointerException before any request is made.
        int errorCode = NOERROR;

        //Make sure we aren't trying to store to the dbService any blank credentials
        if(username.trim().equals("") || password.trim().equals(""))
        {
            return ERROR_USERNAME_NOTFOUND;
        }

        if(!IsOnline())
        {
            //We could not connect to any network, so we should not even be here
            errorCode = ERROR_NO_NETWORKS_AVAILABLE;
        }
        else
        {
            //Fetch database system
            DBModule dbModule = VoidEngineCore.GetVoidCore().GetDatabaseModule();

            //Create args
            ArrayList<NameValuePair> serviceArgs = new ArrayList<NameValuePair>();
            serviceArgs.add(new BasicNameValuePair("username", username));
            serviceArgs.add(new BasicNameValuePair("password", password));
            serviceArgs.add(new BasicNameValuePair("method", "login"));

            try
            {
                //Execute method
                JSONObject json_data = dbModule.ExcecuteDBServiceMethod(serviceURL, serviceArgs);

                //Get error code
                errorCode = json_data.getInt("error");

                // Any value other than -1 goes back to the caller unchanged, for example 3 for
                // ERROR_PASSWORD_INCORRECT.
                if(errorCode != NOERROR)
                {
                    //The service rejected the login
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "ChampionDBSystem", "Login failed: Error Code ." + errorCode);
                }
                else
                {
                    //Since we return no error code, we had a successful login
                    loggedIn = true;
                    // These fields are set before the file write, so if the write throws, the
                    // method returns ERROR_NO_NETWORKS_AVAILABLE while loggedIn is already true.
                    this.username = username;
                    this.password = password;

                    //Serialize the username and password to file
                    DataOutputStream out = VoidEngineCore.GetVoidCore().GetSerializationModule().Serialize("talvebex/escape_cyrocon", "login.chp");
                    out.writeUTF(username);
                    out.writeUTF(password);
                    out.flush();
                    out.close();

                    //Mention login success
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "ChampionDBSystem", "Login successful.");
                    errorCode = NOERROR;
                }
            }
            catch (JSONException e)
            {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "ChampionDBSystem", "Failed to parse JSON data.");
                e.printStackTrace();
                errorCode = ERROR_NO_NETWORKS_AVAILABLE;
            }
            catch (IOException e)
            {
                // Reached when the credentials file cannot be written, not when the network fails.
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "ChampionDBSystem", "Failed to serialize player login info.");
                e.printStackTrace();
                errorCode = ERROR_NO_NETWORKS_AVAILABLE;
            }
            catch(Exception e)
            {
                //The service call failed, report it as a network error
                errorCode = ERROR_NO_NETWORKS_AVAILABLE;
            }
        }

        return errorCode;
    }

    ////////////////////////////////////////////////////////////////
    public void LocationFix()
    {
        // Cleared so that values from an earlier fix are not reported while the new one runs.
        countryFix = "";
        stateFix = "";
        cityFix = "";

        AndroidLocationFinder.LocationResult locationResult = new AndroidLocationFinder.LocationResult(){
            // Every path through the callback clears fetchingLocation, which is what ends polling
            // through IsFetchingGeofix.
            @Override
            public void GotLocation(Location location)
            {
                if(location != null)
                {
                    List<Address> addressList = null;
                    try
                    {
                        // Asks for at most one address, the first match for the coordinates; the
                        // geocoder throws IOException when its lookup service cannot be reached.
                        addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();

                        // The fix fields stay empty here, so LocationFixSuccessful reports false.
                        fetchingLocation = false;
                        return;
                    }

                    //No address is known for this location
                    if(addressList == null || addressList.isEmpty())
                    {
                        fetchingLocation = false;
                        return;
                    }

                    //Save location
                    countryFix = addressList.get(0).getCountryCode();
                    // Address getters return null for parts an address lacks;
                    // LocationFixSuccessful then reports false even though the lookup itself
                    // worked.
                    stateFix = addressList.get(0).getAdminArea();
                    cityFix =  addressList.get(0).getLocality();

                    //We are done
                    fetchingLocation = false;
                }
                else
                {
                    //No fix came before the timeout
                    fetchingLocation = false;
                }
                }
            };

        // Set before GetLocation so that a callback arriving during that call clears it instead of
        // being overwritten afterwards.
        fetchingLocation = true;
        AndroidLocationFinder androidLocationFinder = new AndroidLocationFinder();
        //Without a provider no fix will come
        if(!androidLocationFinder.GetLocation(locationResult, 20000L))
        {
            fetchingLocation = false;
        }
    }

    public boolean IsFetchingGeofix()
    {
        // Poll until this is false, then call LocationFixSuccessful.
        return fetchingLocation;
    }

    public boolean LocationFixSuccessful()
    {
        // All three parts must be non-empty; for example, country "US" and a state with a null
        // city gives false.
        return countryFix != null && countryFix.length() > 0 &&
                stateFix != null && stateFix.length() > 0 &&
                cityFix != null && cityFix.length() > 0;
    }

    public boolean CanGeoFix()
    {
        // True if either the GPS or the network provider is enabled; this does not check location
        // permissions.
        LocationManager lm = (LocationManager)VoidEngineCore.GetVoidCore().GetActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps_enabled || network_enabled;
    }


    ////////////////////////////////////////////////////////////////
    public int CalcAllGeoScores()
    {
        // Sends the stored username, so it needs a prior successful Login.
        int errorCode = NOERROR;

        //Fetch database system
        DBModule dbModule = VoidEngineCore.GetVoidCore().GetDatabaseModule();

        if(IsOnline())
        {
            //Create args
            ArrayList<NameValuePair> serviceArgs = new ArrayList<NameValuePair>();
            serviceArgs.add(new BasicNameValuePair("username", username));
            serviceArgs.add(new BasicNameValuePair("method", "fetch_geoscores"));

            try
            {
                //Execute method
                JSONObject json_data = dbModule.ExcecuteDBServiceMethod(serviceURL, serviceArgs);

                //Get error
                errorCode = json_data.getInt("error");
                // Any code other than 6 is treated as success and the array is read; with 6 the
                // method returns 6 and leaves the previous geoscores array in place.
                if(errorCode != ERROR_NO_GEOSCORES)
                {
                    //Get json data
                    JSONArray jsonGeoscores = json_data.getJSONArray("geoscores");

                    //Reconstruct geoscoring data into a GeoScore[]
                    int numGeoscores = jsonGeoscores.length();
                    // The field is replaced before the loop, so a parse failure part way through
                    // leaves a new array whose later entries are null.
                    geoscores = new GeoScore[numGeoscores];
                    for(int geoscoreIndex = 0; geoscoreIndex < numGeoscores; geoscoreIndex++)
                    {
                        geoscores[geoscoreIndex] = new GeoScore(jsonGeoscores.getJSONObject(geoscoreIndex));
                    }

                    //All geoscores were fetched successfully
                    errorCode = NOERROR;
                }
            }
            catch (JSONException e)
            {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "GeoChampionSystem", "Failed to parse JSON geoscores for user.");
                e.printStackTrace();
                errorCode = ERROR_NO_NETWORKS_AVAILABLE;
            }
            catch(Exception e)
            {
                //The service call failed, report it as a network error
                errorCode = ERROR_NO_NETWORKS_AVAILABLE;
            }
        }
        else
        {
            //We could not connect to any network, so we should not even be here
            errorCode = ERROR_NO_NETWORKS_AVAILABLE;
        }

        return errorCode;
    }

    public GeoScore[] GetAllGeoScores()
    {
        // Returns the field itself, not a copy, and null before any fetch has succeeded.
        return geoscores;
    }

    ////////////////////////////////////////////////////////////////
    public Champion[] GetReigningChampions()
    {
        //Fetch db module reference
        DBModule dbModule = VoidEngineCore.GetVoidCore().GetDatabaseModule();

        //Instantiate output with default length
        int numDifficultyModes = 3; //Since there's only 3 difficulty modes to play on
        // Each index is one difficulty slot, in the order the service sends them; any slot not
        // filled stays null.
        Champion[] reigningChampions = new Champion[numDifficultyModes];

        //Create args
        ArrayList<NameValuePair> serviceArgs = new ArrayList<NameValuePair>();
        serviceArgs.add(new BasicNameValuePair("method", "fetch_reigning_champions"));
        serviceArgs.add(new BasicNameValuePair("country", countryFix));
        serviceArgs.add(new BasicNameValuePair("state", stateFix));
        serviceArgs.add(new BasicNameValuePair("city", cityFix));

        // No IsOnline check and no error code: if any entry fails to parse, that slot and all
        // later ones stay null, and the caller only sees the missing entries.
        try
        {
            //Execute method
            JSONObject json_data = dbModule.ExcecuteDBServiceMethod(serviceURL, serviceArgs);

            //Reconstruct the array
            JSONArray jsonReigningChampions = json_data.getJSONArray("reigning_champions");
            for(int i = 0; i < numDifficultyModes; i++)
            {
                // optBoolean returns true for a missing index or a non-boolean element such as an
                // object, and false only for false; so [obj, false, obj] yields Champion, null,
                // Champion.
                if(jsonReigningChampions.optBoolean(i, true))
                {
                    // A JSON null element passes the check above but makes getJSONObject throw,
                    // which ends the loop and leaves that slot and the later ones null.
                    reigningChampions[i] = new Champion(jsonReigningChampions.getJSONObject(i));
                }
            }
        }
        catch (JSONException e)
        {

        }

        return reigningChampions;
    }

    ////////////////////////////////////////////////////////////////
    public Champion GetPlayerChamp()
    {
        // Null until an upload succeeds.
        return playerChamp;
    }

    ////////////////////////////////////////////////////////////////
    public Champion GetRivalChamp()
    {
        return rivalChamp;
    }

    ////////////////////////////////////////////////////////////////
    public int Register(String username, String password, String emailaddress)
    {
        // Registration does not log in or store credentials; only the email address is kept on
        // success.
        int errorCode = NOERROR;

        //Fetch database system
        DBModule dbModule = VoidEngineCore.GetVoidCore().GetDatabaseModule();

        if(!IsOnline())
        {
            //We could not connect to any network, so we should not even be here
            errorCode = ERROR_NO_NETWORKS_AVAILABLE;
        }
        else
        {
            //Create args
            ArrayList<NameValuePair> serviceArgs = new ArrayList<NameValuePair>();
            serviceArgs.add(new BasicNameValuePair("username", username));
            serviceArgs.add(new BasicNameValuePair("password", password));
            serviceArgs.add(new BasicNameValuePair("emailaddress", emailaddress));
            serviceArgs.add(new BasicNameValuePair("method", "prompt_registration"));

            try
            {
                //Execute method
                JSONObject json_data = dbModule.ExcecuteDBServiceMethod(serviceURL, serviceArgs);

                //Get error code
                errorCode = json_data.getInt("error");

                // Uses the same convention as Login: -1 means success, and any other value is
                // returned to the caller as is.
                if(errorCode != NOERROR)
                {
                    //The service rejected the registration
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "ChampionDBSystem", "Registration failed: Error Code ." + errorCode);
                }
                else
                {
                    //Since we return no error code, we had a successful registration
                    regEmailAddress = emailaddress;
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "ChampionDBSystem", "Registration successful.");
                    errorCode = NOERROR;
                }
            }
            catch (JSONException e)
            {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "ChampionDBSystem", "Failed to parse JSON data.");
                e.printStackTrace();
                errorCode = ERROR_NO_NETWORKS_AVAILABLE;
            }
            catch (RuntimeException e)
            {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "ChampionDBSystem", "Failed to parse JSON data.");
                e.printStackTrace();
                errorCode = ERROR_NO_NETWORKS_AVAILABLE;
            }
            catch(Exception e)
            {
                //The service call failed, report it as a network error
                errorCode = ERROR_NO_NETWORKS_AVAILABLE;
            }
        }

        return errorCode;
    }

    ////////////////////////////////////////////////////////////////
    public boolean IsOnline()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) VoidEngineCore.GetVoidCore().GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and isConnected is
        // false while a network is still connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    ////////////////////////////////////////////////////////////////
    public TwoReturnValues<String, String> GetLastLoginCredentials()
    {
        //Fetch serialization module
        SerializationModule sm = VoidEngineCore.GetVoidCore().GetSerializationModule();

        //Does profile info exist?
        if(sm.PathExists("talvebex/escape_cyrocon/login.chp"))
        {
            //Load profile
            try
            {
                // Reads the two strings in the order Login wrote them; a short or damaged file
                // throws IOException and the method returns null.
                DataInputStream out = sm.Deserialize("talvebex/escape_cyrocon/login.chp");
                String un = out.readUTF();
                String pw = out.readUTF();
                out.close();
                return new TwoReturnValues<>(un, pw);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }

        // Null both when no credentials file exists and when reading it fails.
        return null;
    }

    ////////////////////////////////////////////////////////////////
    public String GetCountryFix()
    {
        // Null before LocationFix is called, and an empty string while a fix runs or after it
        // fails.
        return countryFix;
    }

    ////////////////////////////////////////////////////////////////
    public String GetStateFix()
    {
        return stateFix;
    }

    ////////////////////////////////////////////////////////////////
    public String GetCityFix()
    {
        return cityFix;
    }

    ////////////////////////////////////////////////////////////////
    public boolean IsLoggedIn()
    {
        // Stays true after the first successful Login; nothing else sets it false.
        return loggedIn;
    }

    ////////////////////////////////////////////////////////////////
    public boolean IsSupremeChampion()
    {
        // Only meaningful after UploadHighScore has succeeded at least once.
        return supremeChampion;
    }

    ////////////////////////////////////////////////////////////////
    public String GetUsername()
    {
        // Null until Login succeeds.
        return username;
    }

    ////////////////////////////////////////////////////////////////
    public String GetPassword()
    {
        // Holds the password as given to the last successful Login.
        return password;
    }

    ////////////////////////////////////////////////////////////////
    public String RegisteredEmailAddress()
    {
        // Set only by a successful Register; null otherwise.
        return regEmailAddress;
    }

}
