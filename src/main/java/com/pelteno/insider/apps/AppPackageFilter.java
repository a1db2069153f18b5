package com.pelteno.insider.apps;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderCore2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class AppPackageFilter {

    /**
     * Remove a trailing comma from String chars
     *
     * @param chars String char
     * @return New String without the trailing comma
     */
    public static String trimTrailingComma(String chars){
        // Only one trailing comma is removed; an empty string comes back unchanged, and a null
        // argument throws.
        return (chars.length() > 0
                && chars.charAt(chars.length()-1)==',') ?
                chars.substring(0, chars.length()-1) :
                chars;
    }

    /**
     * Convert JSONArray type packages, into HashMap
     * @param packages JSONArray containing package names
     * @return HashMap with all of the given package names
     */
    private static HashMap<String, Integer> toPackageMap(JSONArray packages){

        // Values are always 0; the map is used only as a set for fast containsKey lookups, and
        // duplicate names collapse to one key.
        HashMap<String, Integer> map = new HashMap<>();
        // A failure part way through returns the names read so far rather than an empty map.
        try{
            for(int i=0; i<packages.length(); i++) {
                map.put(packages.getString(i), 0);
            }
        } catch (Exception e){
            Insider.Instance.putLog(e);
        }
        return  map;
    }

    /**
     * Get all launcher apps with package names and filter them
     * @param insiderCore2  {@link InsiderCore2} Insider's core instance
     * @param packages Package names to look for
     */
    public static void filterInstalledPackages(InsiderCore2 insiderCore2, JSONArray packages){

        try{
            // Built as a comma-separated list, e.g. matches "a.b" and "c.d" give "a.b,c.d," before
            // trimming.
            String packageString = "";

            HashMap<String, Integer> map = toPackageMap(packages);

            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> pkgAppsList = insiderCore2.getContext().getPackageManager().queryIntentActivities(mainIntent, 0);
            // An app with several launcher activities yields several ResolveInfo entries, so its
            // package name can still be appended more than once.
            Set<ResolveInfo> set = new HashSet<>();
            set.addAll(pkgAppsList);
            for (ResolveInfo reInfo : set) {
                String packageName = reInfo.activityInfo.packageName;
                if(map.containsKey(packageName))
                    packageString += packageName + ",";
            }
            // With no matches this stores an empty string.
            insiderCore2.setInstalledApps(trimTrailingComma(packageString));
        } catch (Exception e){
            Insider.Instance.putLog(e);
        }
    }
}
