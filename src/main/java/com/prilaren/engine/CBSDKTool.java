package com.prilaren.engine;

import com.tortafen.utility.DataDirectoryHelper;

/**
 * Constants and static natives for the language engine. The constants are compile-time values, so
 * reading them never runs the static block at the bottom; only a method call loads the native
 * library. The single-argument specifyLanguage takes a short, so an int argument needs an explicit
 * (short) cast. A lone byte argument widens to short and picks that overload, not the two-byte
 * one.
 */
public class CBSDKTool 
{
	/**
	 * Codes for getEngineSupported and setEngineSupported, naming which of the 8K and 16K engines
	 * are available. They are all above 127, so none equals a language byte value.
	 */
	public static final int NO_ENGINE = 201;
	public static final int ONLY_16K_ENGINE = 202;
	public static final int ONLY_8K_ENGINE = 203;
	public static final int ALL_8K_16K_ENGINE = 204;
	
	//...................
	// Language dictionary
	//...................
	public static final byte LANG_NEUTRAL = 0x00;
	/**
	 * Primary language codes. They are not contiguous: 0x17, 0x28, 0x2e, 0x30 to 0x35 and others
	 * are unassigned, so do not loop over a range to list them. All values stay below 0x80, so
	 * they fit a signed byte without turning negative. A new code of 0x80 or more would need a
	 * cast and would read back as negative.
	 */
	public static final byte LANG_ARABIC = 0x01;
	public static final byte LANG_BULGARIAN = 0x02;
	public static final byte LANG_CATALAN = 0x03;
	public static final byte LANG_CHINESE = 0x04;
	public static final byte LANG_CZECH = 0x05;
	public static final byte LANG_DANISH = 0x06;
	public static final byte LANG_GERMAN = 0x07;
	public static final byte LANG_GREEK = 0x08;
	public static final byte LANG_ENGLISH = 0x09;
	public static final byte LANG_SPANISH = 0x0a;
	public static final byte LANG_FINNISH = 0x0b;
	public static final byte LANG_FRENCH = 0x0c;
	public static final byte LANG_HEBREW = 0x0d;
	public static final byte LANG_HUNGARIAN = 0x0e;
	public static final byte LANG_ICELANDIC = 0x0f;
	public static final byte LANG_ITALIAN = 0x10;
	public static final byte LANG_JAPANESE = 0x11;
	public static final byte LANG_KOREAN = 0x12;
	public static final byte LANG_DUTCH = 0x13;
	public static final byte LANG_NORWEGIAN = 0x14;
	public static final byte LANG_POLISH = 0x15;
	public static final byte LANG_PORTUGUESE = 0x16;
	public static final byte LANG_ROMANIAN = 0x18;
	public static final byte LANG_RUSSIAN = 0x19;
	/**
	 * Croatian and Serbian share 0x1a. A switch cannot have both as cases, and only the
	 * sub-language can tell them apart.
	 */
	public static final byte LANG_CROATIAN = 0x1a;
	public static final byte LANG_SERBIAN = 0x1a;
	public static final byte LANG_SLOVAK = 0x1b;
	public static final byte LANG_ALBANIAN = 0x1c;
	public static final byte LANG_SWEDISH = 0x1d;
	public static final byte LANG_THAI = 0x1e;
	public static final byte LANG_TURKISH = 0x1f;
	public static final byte LANG_URDU = 0x20;
	public static final byte LANG_INDONESIAN = 0x21;
	public static final byte LANG_UKRAINIAN = 0x22;
	public static final byte LANG_BELARUSIAN = 0x23;
	public static final byte LANG_SLOVENIAN = 0x24;
	public static final byte LANG_ESTONIAN = 0x25;
	public static final byte LANG_LATVIAN = 0x26;
	public static final byte LANG_LITHUANIAN = 0x27;
	public static final byte LANG_FARSI = 0x29;
	public static final byte LANG_VIETNAMESE = 0x2a;
	public static final byte LANG_ARMENIAN = 0x2b;
	public static final byte LANG_AZERI = 0x2c;
	public static final byte LANG_BASQUE = 0x2d;
	public static final byte LANG_MACEDONIAN = 0x2f;
	public static final byte LANG_AFRIKAANS = 0x36;
	public static final byte LANG_GEORGIAN = 0x37;
	public static final byte LANG_FAEROESE = 0x38;
	public static final byte LANG_HINDI = 0x39;
	public static final byte LANG_MALAY = 0x3e;
	public static final byte LANG_KAZAK = 0x3f;
	public static final byte LANG_SWAHILI = 0x41;
	public static final byte LANG_UZBEK = 0x43;
	public static final byte LANG_TATAR = 0x44;
	public static final byte LANG_BENGALI = 0x45;
	public static final byte LANG_PUNJABI = 0x46;
	public static final byte LANG_GUJARATI = 0x47;
	public static final byte LANG_ORIYA = 0x48;
	public static final byte LANG_TAMIL = 0x49;
	public static final byte LANG_TELUGU = 0x4a;
	public static final byte LANG_KANNADA = 0x4b;
	public static final byte LANG_MALAYALAM = 0x4c;
	public static final byte LANG_ASSAMESE = 0x4d;
	public static final byte LANG_MARATHI = 0x4e;
	public static final byte LANG_SANSKRIT = 0x4f;
	public static final byte LANG_KONKANI = 0x57;
	public static final byte LANG_MANIPURI = 0x58;
	public static final byte LANG_SINDHI = 0x59;
	public static final byte LANG_KASHMIRI = 0x60;
	public static final byte LANG_NEPALI = 0x61;
	
	//...................
	// SubLanguage dictionary
	//...................
	
	public static final byte SUBLANG_NEUTRAL = 0x00;                            // language neutral
    /**
     * A sub-language value only has meaning together with its primary language. Here 0x01 is the
     * default, but below it is also Traditional Chinese, US English, Castilian Spanish and more.
     * Never compare a sub-language without also checking the primary language.
     */
    public static final byte SUBLANG_DEFAULT = 0x01;                            // user default
		
	//Primary language :LANG_CHINESE
	public static final byte SUBLANG_CHINESE_TRADITIONAL = 0x01;                // Chinese (Taiwan)
    /**
     * Use these with LANG_CHINESE. The same numbers mean other variants under other primary
     * languages.
     */
    public static final byte SUBLANG_CHINESE_SIMPLIFIED = 0x02;                 // Chinese (PR China)
    public static final byte SUBLANG_CHINESE_HONGKONG = 0x03;                   // Chinese (Hong Kong S.A.R., PRC)
    public static final byte SUBLANG_CHINESE_SINGAPORE = 0x04;                  // Chinese (Singapore)
    public static final byte SUBLANG_CHINESE_MACAU = 0x05;                      // Chinese (Macau S.A.R.)
    
    //Primary language :LANG_KOREAN
    public static final byte SUBLANG_KOREAN = 0x01;								// Korean
    
    //Primary language :LANG_DUTCH
    public static final byte SUBLANG_DUTCH = 0x01;                              // Dutch
    public static final byte SUBLANG_DUTCH_BELGIAN = 0x02;                      // Dutch (Belgian)
    
    //Primary language :LANG_ARABIC
	public static final byte SUBLANG_ARABIC_SAUDI_ARABIA = 0x01;                 // Arabic (Saudi Arabia)
    public static final byte SUBLANG_ARABIC_IRAQ = 0x02;                         // Arabic (Iraq)
    public static final byte SUBLANG_ARABIC_EGYPT = 0x03;                        // Arabic (Egypt)
    public static final byte SUBLANG_ARABIC_LIBYA = 0x04;                        // Arabic (Libya)
    public static final byte SUBLANG_ARABIC_ALGERIA = 0x05;                      // Arabic (Algeria)
    public static final byte SUBLANG_ARABIC_MOROCCO = 0x06;                      // Arabic (Morocco)
    public static final byte SUBLANG_ARABIC_TUNISIA = 0x07;                      // Arabic (Tunisia)
    public static final byte SUBLANG_ARABIC_OMAN = 0x08;                         // Arabic (Oman)
    public static final byte SUBLANG_ARABIC_YEMEN = 0x09;                        // Arabic (Yemen)
    public static final byte SUBLANG_ARABIC_SYRIA = 0x0a;                        // Arabic (Syria)
    public static final byte SUBLANG_ARABIC_JORDAN = 0x0b;                       // Arabic (Jordan)
    public static final byte SUBLANG_ARABIC_LEBANON = 0x0c;                      // Arabic (Lebanon)
    public static final byte SUBLANG_ARABIC_KUWAIT = 0x0d;                       // Arabic (Kuwait)
    public static final byte SUBLANG_ARABIC_UAE = 0x0e;                          // Arabic (U.A.E)
    public static final byte SUBLANG_ARABIC_BAHRAIN = 0x0f;                      // Arabic (Bahrain)
    public static final byte SUBLANG_ARABIC_QATAR = 0x10;                        // Arabic (Qatar)
    
    //Primary language :LANG_AZERI
    public static final byte SUBLANG_AZERI_LATIN = 0x01;                         // Azeri (Latin)
    public static final byte SUBLANG_AZERI_CYRILLIC = 0x02;                      // Azeri (Cyrillic)
    
    //Primary language :LANG_GERMAN
    public static final byte SUBLANG_GERMAN = 0x01;                              // German
    public static final byte SUBLANG_GERMAN_SWISS = 0x02;                        // German (Swiss)
    public static final byte SUBLANG_GERMAN_AUSTRIAN = 0x03;                     // German (Austrian)
    public static final byte SUBLANG_GERMAN_LUXEMBOURG = 0x04;                   // German (Luxembourg)
    public static final byte SUBLANG_GERMAN_LIECHTENSTEIN = 0x05;                // German (Liechtenstein)
    
    //Primary language :LANG_ENGLISH
    public static final byte SUBLANG_ENGLISH_US = 0x01;                          // English (USA)
    public static final byte SUBLANG_ENGLISH_UK = 0x02;                          // English (UK)
    public static final byte SUBLANG_ENGLISH_AUS = 0x03;                         // English (Australian)
    public static final byte SUBLANG_ENGLISH_CAN = 0x04;                         // English (Canadian)
    public static final byte SUBLANG_ENGLISH_NZ = 0x05;                          // English (New Zealand)
    public static final byte SUBLANG_ENGLISH_EIRE = 0x06;                        // English (Irish)
    public static final byte SUBLANG_ENGLISH_SOUTH_AFRICA = 0x07;                // English (South Africa)
    public static final byte SUBLANG_ENGLISH_JAMAICA = 0x08;                     // English (Jamaica)
    public static final byte SUBLANG_ENGLISH_CARIBBEAN = 0x09;                   // English (Caribbean)
    public static final byte SUBLANG_ENGLISH_BELIZE = 0x0a;                      // English (Belize)
    public static final byte SUBLANG_ENGLISH_TRINIDAD = 0x0b;                    // English (Trinidad)
    public static final byte SUBLANG_ENGLISH_ZIMBABWE = 0x0c;                    // English (Zimbabwe)
    public static final byte SUBLANG_ENGLISH_PHILIPPINES = 0x0d;                 // English (Philippines)
    
    //Primary language : LANG_SPANISH
    public static final byte SUBLANG_SPANISH = 0x01;                             // Spanish (Castilian)
    public static final byte SUBLANG_SPANISH_MEXICAN = 0x02;                     // Spanish (Mexican)
    public static final byte SUBLANG_SPANISH_MODERN = 0x03;                      // Spanish (Modern)
    public static final byte SUBLANG_SPANISH_GUATEMALA = 0x04;                   // Spanish (Guatemala)
    public static final byte SUBLANG_SPANISH_COSTA_RICA = 0x05;                  // Spanish (Costa Rica)
    public static final byte SUBLANG_SPANISH_PANAMA = 0x06;                      // Spanish (Panama)
    public static final byte SUBLANG_SPANISH_DOMINICAN_REPUBLIC = 0x07;          // Spanish (Dominican Republic)
    public static final byte SUBLANG_SPANISH_VENEZUELA = 0x08;                   // Spanish (Venezuela)
    public static final byte SUBLANG_SPANISH_COLOMBIA = 0x09;                    // Spanish (Colombia)
    public static final byte SUBLANG_SPANISH_PERU = 0x0a;                        // Spanish (Peru)
    public static final byte SUBLANG_SPANISH_ARGENTINA = 0x0b;                   // Spanish (Argentina)
    public static final byte SUBLANG_SPANISH_ECUADOR = 0x0c;                     // Spanish (Ecuador)
    public static final byte SUBLANG_SPANISH_CHILE = 0x0d;                       // Spanish (Chile)
    public static final byte SUBLANG_SPANISH_URUGUAY = 0x0e;                     // Spanish (Uruguay)
    public static final byte SUBLANG_SPANISH_PARAGUAY = 0x0f;                    // Spanish (Paraguay)
    public static final byte SUBLANG_SPANISH_BOLIVIA = 0x10;                     // Spanish (Bolivia)
    public static final byte SUBLANG_SPANISH_EL_SALVADOR = 0x11;                 // Spanish (El Salvador)
    public static final byte SUBLANG_SPANISH_HONDURAS = 0x12;                    // Spanish (Honduras)
    public static final byte SUBLANG_SPANISH_NICARAGUA = 0x13;                   // Spanish (Nicaragua)
    public static final byte SUBLANG_SPANISH_PUERTO_RICO = 0x14;                 // Spanish (Puerto Rico)
    
    //Primary language :LANG_ITALIAN
    public static final byte SUBLANG_ITALIAN = 0x01;                             // Italian
    public static final byte SUBLANG_ITALIAN_SWISS = 0x02;                       // Italian (Swiss)
    
    //Primary language :LANG_SWEDISH
    public static final byte SUBLANG_SWEDISH = 0x01;                             // Swedish
    public static final byte SUBLANG_SWEDISH_FINLAND = 0x02;                     // Swedish (Finland)
    
    //Primary language :LANG_FRENCH
    public static final byte SUBLANG_FRENCH = 0x01;                              // French (France)
    public static final byte SUBLANG_FRENCH_BELGIAN = 0x02;                      // French (Belgium)
    public static final byte SUBLANG_FRENCH_CANADIAN = 0x03;                     // French (Canada)
    public static final byte SUBLANG_FRENCH_SWISS = 0x04;                        // French (Swiss)
    public static final byte SUBLANG_FRENCH_LUXEMBOURG = 0x05;                   // French (Luxembourg)
    public static final byte SUBLANG_FRENCH_MONACO = 0x06;                       // French (Monaco)
    
    //Primary language :LANG_PORTUGUESE
    public static final byte SUBLANG_PORTUGUESE_BRAZILIAN = 0x01;                // Porutguese (Brazil)
    /**
     * Here 0x01 is the Brazilian form, not the base-language form it is in most other groups.
     */
    public static final byte SUBLANG_PORTUGUESE = 0x02;                          // Porutguese (Portugal)
    
    //Primary language :LANG_NORWEGIAN
    public static final byte SUBLANG_NORWEGIAN_BOKMAL = 0x01;                    // Norwegian (Bokmal)
    public static final byte SUBLANG_NORWEGIAN_NYNORSK = 0x02;                   // Norwegian (Nynorsk)
    
    //Primary language :LANG_UZBEK
    public static final byte SUBLANG_UZBEK_LATIN = 0x01;							// Latin
    public static final byte SUBLANG_UZBEK_CYRILLIC = 0x02;							// Cyrillic
    
    //Primary language :LANG_URDU
    public static final byte SUBLANG_URDU_PAKISTAN = 0x01;                       // Urdu (Pakistan)
    public static final byte SUBLANG_URDU_INDIA = 0x02;                          // Urdu (India)
    
    //Primary language :LANG_KASHMIRI
    public static final byte SUBLANG_KASHMIRI_INDIA = 0x02;                      // Kashmiri (India)
    
    //Primary language :LANG_NEPALI
    public static final byte SUBLANG_NEPALI_INDIA = 0x02;                        // Nepali (India)
    
    //Primary language :LANG_SERBIAN
    public static final byte SUBLANG_SERBIAN_LATIN = 0x02;						// Latin
    /**
     * Serbian values start at 0x02; no Serbian sub-language here is 0x01. Kashmiri and Nepali
     * likewise define only 0x02.
     */
    public static final byte SUBLANG_SERBIAN_CYRILLIC = 0x03;					// Cyrillic
    
    //Primary language :LANG_LITHUANIAN
    public static final byte SUBLANG_LITHUANIAN = 0x01;                         // Lithuanian
    public static final byte SUBLANG_LITHUANIAN_CLASSIC = 0x02;                // Lithuanian (Classic)
    
    //Primary language :LANG_MALAY
    public static final byte SUBLANG_MALAY_MALAYSIA = 0x01;						// Malaysia
    public static final byte SUBLANG_MALAY_BRUNEI_DARUSSALAM = 0x02;			// Brunei Darussalam
    
    //...................
	// Library
	//...................
	/**
	 * Sets the library and resource directories.
	 */
    public static native void setLibResDir(String dllFullPathName, String resFullPathName);
    
    /**
	 * Converts a language value to its OS form.
	 */
    public static native int convertLangVSR2OS(int langVerA);
    
    /**
	 * @return the supported engine type.
	 */
    public static native int getEngineSupported();
    
    /**
	 * @param int versionPro engineType.
	 */
    public static native void setEngineSupported(int versionPro);
    
    //...................
	// Set specified language
	//...................
	/**
	 * @param short wSpecifiedLang
	 */
	public static native short specifyLanguage(short wSpecifiedLang);

	//...................
	// Return current done specified language 
	//...................
	/**
	 * @return short current done specified language
	 */
	public static native short getSpecifiedLanguage();
	/**
	 * Sets the specified language from a primary language and a sub-language.
	 */
	public static native short specifyLanguage(byte primaryLang, byte subLang);
	
	//...................
	// Load library
	//...................	
	static
	{
		// System.load needs an absolute path, so getLibPathFormat must return the full file path,
		// not a bare library name. If loading fails, the error leaves the class initializer, and
		// every later use of the class fails as well.
		System.load(DataDirectoryHelper.VR.getLibPathFormat("CBSDKToolPro"));
	}
}
