/*
 * Resolves a character set alias to a canonical encoding name by exact, case-sensitive lookup in a
 * table that the static initializer fills once, when the class is loaded. Many aliases share one
 * target. A name missing from the table yields null rather than a default.
 */
package com.dratelio.io;

import java.util.Hashtable;

/**
 * Maps character set aliases to the canonical encoding names used by this package.
 */
final class Aliases
{
  /**
   * Only the static initializer writes to this table. Every key and value is a String, which the
   * cast in lookup relies on.
   */
  private static Hashtable aliases;

  /**
   * Matching is exact and case-sensitive: "utf8" gives "UTF8", but "UTF8" or "utf-8" give null,
   * because the canonical names are not keys themselves. A null name makes Hashtable.get throw
   * NullPointerException.
   */
  static String lookup(final String name)
  {
    return((String) aliases.get(name));
  }

  static
  {
    // A capacity of 90 with load factor 1.0 holds about 90 entries before the table rehashes.
    // Adding aliases beyond that costs only a rehash.
    aliases = new Hashtable(90, 1.0f);

    //***** ASCII *****
    aliases.put("ascii",     "ASCII");
    aliases.put("us_ascii",  "ASCII");
    aliases.put("646",       "ASCII");
    // The alias "default" resolves to 7-bit ASCII here.
    aliases.put("default",   "ASCII");
    aliases.put("ascii7",    "ASCII");
  
    //***** ISO8859_1 *****
    aliases.put("Cp819",     "ISO8859_1");
    aliases.put("latin1",    "ISO8859_1");
    aliases.put("l1",        "ISO8859_1");

    //***** ISO8859_2 *****
    aliases.put("Cp912",     "ISO8859_2");
    aliases.put("latin2",    "ISO8859_2");
    aliases.put("l2",        "ISO8859_2");
  
    //***** ISO8859_3 *****
    aliases.put("Cp913",     "ISO8859_3");
    aliases.put("latin3",    "ISO8859_3");
    aliases.put("l3",        "ISO8859_3");
  
    //***** ISO8859_4 *****
    aliases.put("Cp914",     "ISO8859_4");
    aliases.put("latin4",    "ISO8859_4");
    aliases.put("l4",        "ISO8859_4");
  
    //***** ISO8859_5 *****
    aliases.put("Cp915",     "ISO8859_5");
    aliases.put("cyrillic",  "ISO8859_5");

    //***** ISO8859_6 *****
    aliases.put("Cp1089",    "ISO8859_6");
    aliases.put("arabic",    "ISO8859_6");

    //***** ISO8859_7 *****
    aliases.put("Cp813",     "ISO8859_7");
    aliases.put("greek",     "ISO8859_7");
  
    //***** ISO8859_8 *****
    aliases.put("Cp916",     "ISO8859_8");
    aliases.put("hebrew",    "ISO8859_8");

    //***** ISO8859_9 *****
    aliases.put("Cp920",     "ISO8859_9");
    aliases.put("latin5",    "ISO8859_9");
    aliases.put("l5",        "ISO8859_9");

    //***** ISO8859_15 *****
    aliases.put("Cp923",     "ISO8859_15");
    aliases.put("latin0",    "ISO8859_15");
    aliases.put("latin9",    "ISO8859_15");

    //***** JISAutoDetect *****
    aliases.put("jis auto detect", "JISAutoDetect");

    //***** ISO2022JP *****
    aliases.put("iso2022jp",   "ISO2022JP");
    aliases.put("jis",         "ISO2022JP");
    aliases.put("iso-2022-jp", "ISO2022JP");
    aliases.put("csiso2022jp", "ISO2022JP");
    aliases.put("jis_encoding",   "ISO2022JP");
    aliases.put("csjisencoding",  "ISO2022JP");
  
    //***** EUC_JP *****
    aliases.put("euc_jp",    "EUC_JP");
    aliases.put("eucjp",     "EUC_JP");
    aliases.put("eucjis",    "EUC_JP");

    //***** SJIS *****
    aliases.put("sjis",           "SJIS");

    aliases.put("\u30b7\u30d5\u30c8\u7b26\u53f7\u5316\u8868\u73fe", "SJIS"); // Japanese name

    //***** MS932 *****
    aliases.put("ms932",          "MS932");
    // "sjis" resolves to SJIS but "shift_jis" resolves to MS932, so keep the two groups separate
    // when editing.
    aliases.put("shift_jis",      "MS932");
    aliases.put("ms_kanji",       "MS932");
    aliases.put("csshiftjis",     "MS932");
    aliases.put("windows_31j",    "MS932");
    aliases.put("cswindows31j",   "MS932");
    aliases.put("x_sjis",         "MS932");

    //***** MS874 *****
    aliases.put("ms874",       "MS874");
    aliases.put("windows_874", "MS874");
  
    //***** MS949 *****
    aliases.put("ms949",       "MS949");
    aliases.put("windows_949", "MS949");
  
    //***** KOI8_R *****
    aliases.put("koi8_r",    "KOI8_R");
    aliases.put("koi8",      "KOI8_R");
    aliases.put("cskoi8r",   "KOI8_R");

    //***** EUC_CN *****
    aliases.put("euc_cn",    "EUC_CN");
    aliases.put("euccn",     "EUC_CN");
    // Both the gb2312 names and the euc_cn names map to EUC_CN.
    aliases.put("gb2312",    "EUC_CN");
    aliases.put("gb2312_80", "EUC_CN");
    aliases.put("gb2312_1980", "EUC_CN");

    //***** Big5 *****
    aliases.put("big5",     "Big5");
  
    //***** EUC_KR *****
    aliases.put("euc_kr",    "EUC_KR");
    aliases.put("euckr",     "EUC_KR");
    aliases.put("ksc_5601",  "EUC_KR");
    aliases.put("ksc5601",   "EUC_KR");
    aliases.put("ksc5601_1987", "EUC_KR");
    aliases.put("5601",      "EUC_KR");
  
    //***** Johab *****
    aliases.put("johab",     "Johab");
    // The year suffix picks the encoding: ksc5601_1992 maps to Johab, while ksc5601_1987 and
    // ksc5601 map to EUC_KR.
    aliases.put("ksc5601_1992", "Johab");
    aliases.put("ms1361",    "Johab"); 
  
    //***** UTF8 *****
    aliases.put("utf8",     "UTF8");
    aliases.put("utf_8",    "UTF8");
  }
}
