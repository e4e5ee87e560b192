/*
 * Maps each entry of three same-length string array resources (display texts, stored values and
 * language codes) by its value, then turns a chosen value into a Locale for the application's
 * resources. Codes with an underscore become a language and region pair; others become a language
 * only. setDefaultLanguage goes the other way, finding the entry whose code matches the system
 * locale and saving its value in the default shared preferences. Each static helper looks up the
 * three arrays by name, builds a fresh instance and reads or writes the PREFS_LANGUAGE key.
 */
package com.obbemex.library.helpers.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.obbemex.library.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageLibrary{


	public static final int LANG_POS = 0;
	public static final int LANG_REG_POS = 1;
	/**
	 * Names of the array resources that the static helpers resolve through Utils.ResourcesHelper.
	 */
	public final static String LANGUAGES_VALUES="languages_values";
	public final static String LANGUAGES_CODES="languages_codes";
	public final static String LANGUAGES="languages";
	/**
	 * Preference key where the selected value is stored; the static helpers all read or write this
	 * key.
	 */
	private static String PREFS_LANGUAGE="prefs_language";
	
	private String[] languageTexts;
	private String[] languageValues;
	private String[] languageCodes;

	/**
	 * One row of the three arrays, joined by their shared index.
	 */
	public class Lang {
		String mId;
		String mText;
		String mCodes;

		public Lang(String id, String text,String countryCode) {
			this.mId = id;
			this.mText = text;
			this.mCodes=countryCode;
		}

	}
	
	/**
	 * Keyed by the entry value; if a value repeats in the array, the later index replaces the
	 * earlier row.
	 */
	private Map<String,Lang> langMaps;
	
	public LanguageLibrary(Context mContext,int languageTextResource, int languageEntriesResource,int languageCodeResource) {
		super();
		langMaps=new HashMap<String, Lang>();
		languageTexts=mContext.getResources().getStringArray(languageTextResource);
		languageValues=mContext.getResources().getStringArray(languageEntriesResource);
		languageCodes=mContext.getResources().getStringArray(languageCodeResource);
		// Row i is built from index i of each array, so differing lengths would pair the wrong
		// entries or run past an array's end.
		if(languageTexts.length!=languageValues.length||languageTexts.length!=languageCodes.length)throw new IllegalArgumentException("Values Must Be The Same for all of the resources");
		for(int i=0;i<languageValues.length;i++){
			langMaps.put(languageValues[i], new Lang(languageValues[i], languageTexts[i], languageCodes[i]));
		}
	}
	
	public String getLanguage(String value){
		
		// An unknown value gives an empty string, not null.
		return langMaps.containsKey(value)?langMaps.get(value).mText:"";
	}

	public String getCode(String value){
		
		return langMaps.containsKey(value)?langMaps.get(value).mCodes:"";
	}
	
	
	
	public void setSelectedLanguage(Context mContext,String value){
		
		// The check runs before the "0" test, so "0" must also be a defined value or this throws.
		if(!langMaps.containsKey(value))throw new IllegalArgumentException("Value must be defined in array");
		String lang = getCode(value);
		// value "0" keeps the current locale
		if(!value.equals("0")){
			// For example, code "pt_br" becomes setLanguage(ctx, "pt", "br"); "fil" becomes
			// setLanguage(ctx, "fil").
			if(hasSubLanguage(lang)){
				String locLang[]=getSubLanguage(lang);
				setLanguage(mContext,locLang[0],locLang[1]);
			}else{
				setLanguage(mContext,lang);
			}
		}
	}
	
	 public static boolean hasSubLanguage(String language){
			
			// Codes holding an underscore are taken as language_region, for example "pt_br"
			// splits into {"pt", "br"}; a three-letter code such as "fil" has no region.
			return language.contains("_");
		}
		
		public static String[] getSubLanguage(String language){
			final String regex="_";
			
			// A code with two underscores splits into three parts, but setSelectedLanguage reads
			// only the first two.
			return language.split(regex);
		}

	public void setDefaultLanguage(Context mContext,String extra_key){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Both parts are lowercased to match codes; a system locale of en and US gives "en_us",
		// and no country leaves just "en".
		String ISOCode= Locale.getDefault().getLanguage().toLowerCase();
		String country=Locale.getDefault().getCountry();
	    String temp=ISOCode;
		if(country.trim().length()>0){
	    	temp=ISOCode+"_"+country.toLowerCase();
	    }
		
		boolean isFound=false;
		
		for(Lang lang:langMaps.values()){
			
			// A substring match on the lowercased code; when several entries match, HashMap
			// iteration order picks which one is saved.
			if(lang.mCodes.toLowerCase().contains(temp)){
				sp.edit().putString(extra_key,String.valueOf(lang.mId)).commit();
				
				isFound=true;
				break;
			}
		}
		// fall back to a match on the language alone
		if(!isFound){
			for(Lang lang:langMaps.values()){
				if(lang.mCodes.toLowerCase().contains(ISOCode)){
					sp.edit().putString(extra_key,String.valueOf(lang.mId)).commit();
					
					isFound=true;
					break;
				}
			}
		}
	}


	/**
	 * Applies the stored selection, or def when none is stored; an unknown selection makes
	 * setSelectedLanguage throw IllegalArgumentException.
	 */
	public static void setLanguageHelper(Context mContext,String def) throws Exception{
       
        int languagesArrayRes=Utils.ResourcesHelper.getArrayResourceByName(mContext, LanguageLibrary.LANGUAGES);
        int languagesValuesArrayRes=Utils.ResourcesHelper.getArrayResourceByName(mContext, LanguageLibrary.LANGUAGES_VALUES);
        int languagesCodesArrayRes=Utils.ResourcesHelper.getArrayResourceByName(mContext, LanguageLibrary.LANGUAGES_CODES);
        
        
        LanguageLibrary mLibrary=new LanguageLibrary(mContext,languagesArrayRes, languagesValuesArrayRes, languagesCodesArrayRes);
        
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		String selection=sp.getString(PREFS_LANGUAGE,def );
		mLibrary.setSelectedLanguage( mContext, selection);
	}
	
	public static void setLanguageDefaultHelper(Context mContext) throws Exception{
        
      
		int languagesArrayRes=Utils.ResourcesHelper.getArrayResourceByName(mContext, LanguageLibrary.LANGUAGES);
        int languagesValuesArrayRes=Utils.ResourcesHelper.getArrayResourceByName(mContext, LanguageLibrary.LANGUAGES_VALUES);
        int languagesCodesArrayRes=Utils.ResourcesHelper.getArrayResourceByName(mContext, LanguageLibrary.LANGUAGES_CODES);
        
        
        LanguageLibrary mLibrary=new LanguageLibrary(mContext,languagesArrayRes, languagesValuesArrayRes, languagesCodesArrayRes);
        
		mLibrary.setDefaultLanguage(mContext,PREFS_LANGUAGE);
	}
	
	
	/**
	 * Returns the display text of the stored selection, or an empty string when it is not a
	 * defined value.
	 */
	public static String getSelectedLanguageHelper(Context mContext,String def) throws Exception{
        
        int languagesArrayRes=Utils.ResourcesHelper.getArrayResourceByName(mContext, LanguageLibrary.LANGUAGES);
        int languagesValuesArrayRes=Utils.ResourcesHelper.getArrayResourceByName(mContext, LanguageLibrary.LANGUAGES_VALUES);
        int languagesCodesArrayRes=Utils.ResourcesHelper.getArrayResourceByName(mContext, LanguageLibrary.LANGUAGES_CODES);
        
        
        LanguageLibrary mLibrary=new LanguageLibrary(mContext,languagesArrayRes, languagesValuesArrayRes, languagesCodesArrayRes);
        
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		String selection=sp.getString(PREFS_LANGUAGE,def );
		return  mLibrary.getLanguage(selection);
	}
	
	 public static void setLanguage(Context ctx,String languageToLoad) {
	        Locale locale = new Locale(languageToLoad);
	        Locale systemLocale=Locale.getDefault();
	        
	        if(systemLocale!=null){
	        	// Locale.equals compares language, country and variant, so a default of en_US
	        	// still differs from plain "en" and triggers the update.
	        	if(systemLocale.equals(locale))return;
	        }
	        
	        Locale.setDefault(locale);
	        // A new Configuration carries only the locale into the application resources, so these
	        // resources resolve in that locale afterwards.
	        Configuration config = new Configuration();
	        config.locale = locale;
	        ctx.getApplicationContext().getResources().updateConfiguration(config, ctx.getApplicationContext().getResources().getDisplayMetrics());
	    }
	 
	 /**
	  * Same as the one-argument form, but the Locale also carries a region.
	  */
	 public static void setLanguage(Context mContext,String localeStr,String country){
	        Locale locale = new Locale(localeStr, country);
	        Locale systemLocale=Locale.getDefault();
	        
	        if(systemLocale!=null){
	        	if(systemLocale.equals(locale))return;
	        }
	        
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
	        config.locale = locale;
	        mContext.getApplicationContext().getResources().updateConfiguration(config, mContext.getApplicationContext().getResources().getDisplayMetrics());
	    }
}
