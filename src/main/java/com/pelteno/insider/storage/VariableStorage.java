package com.pelteno.insider.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VariableStorage {

    public static SharedPreferences prf;

    /**
     * Store test variables on SharedPreferences when debug mode is on
     *
     * @param context Context of the application
     * @param variables Test variables as a JSON array string
     */
    public static void storeDebugVariables(final Context context, final String variables) {
        try{
            // Each call re-reads the shared "Insider" preferences into the public static field, so
            // the last caller's context wins.
            prf = context.getSharedPreferences("Insider", Context.MODE_PRIVATE);

            // Variables are only stored while debug mode is on; otherwise the input is not even
            // parsed.
            if(prf.getBoolean("debug_mode", false)){
                JSONArray contentList = new JSONArray(variables);
                for (int i = 0; i < contentList.length(); i++) {
                    JSONObject content = contentList.getJSONObject(i);

                    // The whole content object is stored under its variable name, not just its
                    // value.
                    prf.edit()
                            .putString(content.getString("variable_name"), content.toString())
                            .apply();

                    // Each iteration overwrites "test_contents", so only the last variable in the
                    // array stays marked as under test.
                    prf.edit()
                            .putString("test_contents", content.getString("variable_name"))
                            .apply();
                }
            }
        } catch (Exception e){
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Create/update variables key-value pairs from content objects
     *
     * Method saves variables into Shared Preferences
     * Key value looks like {"content_id":_,"variant_id":_,"variable_name":_","new_value":_}
     *
     * @param context Context of the application
     * @param contents Content objects holding the variables
     */
    public static void saveVariables(final Context context, final JSONArray contents) {
        try{
            prf = context.getSharedPreferences("Insider", Context.MODE_PRIVATE);

            for (int i = 0; i < contents.length(); i++) {
                JSONObject content = contents.getJSONObject(i);
                // A missing or non-integer id throws and stops the whole batch; entries already
                // written stay saved.
                int contentId = content.getInt("content_id");
                int variantId = content.getInt("variant_id");
                JSONArray variables = content.getJSONArray("variables");

                for(int j=0; j<variables.length(); j++){
                    JSONObject variable = variables.getJSONObject(j);
                    Map<String, Object> jsonMap = new HashMap<>();
                    jsonMap.put("content_id", contentId);
                    jsonMap.put("variant_id", variantId);
                    jsonMap.put("variable_name", variable.getString("variable_name"));
                    jsonMap.put("new_value", variable.get("new_value"));

                    String str = InsiderUtils.mapToJson(jsonMap).toString();

                    // Never overwrites the variable currently under test, so a debug value
                    // survives a normal content sync.
                    if(!prf.contains("test_contents") || !prf.getString("test_contents", "").equals(variable.getString("variable_name"))) {
                        prf.edit()
                                .putString(variable.getString("variable_name"), str)
                                .apply();
                    }
                }
            }
        } catch (Exception e){
            Insider.Instance.putLog(e);
        }
    }


    /**
     * Delete the given variables from the app, except the one under test
     *
     * @param context Context of the application
     * @param variables Names of the variables to delete
     */
    public static void removeVariables(final Context context, final JSONArray variables) {
        try{
            prf = context.getSharedPreferences("Insider", Context.MODE_PRIVATE);
            for (int i = 0; i < variables.length(); i++) {
                String variable = variables.getString(i);
                // The variable under test is kept even when asked to delete it; names that are not
                // stored are skipped.
                if(prf.contains(variable) && (!prf.contains("test_contents") || !prf.getString("test_contents", "").equals(variable))) {
                    prf.edit().remove(variable).apply();
                }
            }
        } catch (Exception e){
            Insider.Instance.putLog(e);
        }
    }
}
