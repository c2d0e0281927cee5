/*
 * Loads companion rule switches once, when the class loads, from a properties file under config,
 * and writes a default file if none exists; read errors are only logged and leave every rule at
 * its default.
 */
package com.calsaro.companion;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class CompanionConfig {
  private static final Properties RULES=new Properties();
  static{var path=Path.of("config","calsaro-companions.properties");try{if(Files.exists(path))try(Reader r=Files.newBufferedReader(path)){RULES.load(r);}else{Files.createDirectories(path.getParent());Files.writeString(path,"# Paws & Claws companion rules. Restart the server after editing.\ncare=true\nfriendlyFireProtection=true\nforaging=true\ngliding=true\nsafeRecall=true\nhomeRescue=false\n");}}catch(IOException e){System.err.println("[Paws & Claws] Cannot read companion rules: "+e.getMessage());}}
  /**
   * Missing keys default to true except homeRescue; any value other than true, in any case, reads
   * as false.
   */
  public static boolean enabled(String key){return Boolean.parseBoolean(RULES.getProperty(key,key.equals("homeRescue")?"false":"true"));}
  private CompanionConfig(){}
}
