/*
 * Keeps the objects waiting for upload in one static map keyed by tags such as "contract/" plus a
 * number or "vehicle/" plus an id. UpSynchroService reads that live map, and UploadSender removes
 * a tag after each successful upload. The staging map is only scratch space and is empty again
 * after every put and remove.
 */
package com.jaltenix.mc.ed.data.synchronization;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class SyncBuffer extends Application {

  static private Map<String, Object> current = new HashMap<>();
  static private Map<String, Object> staging = new HashMap<>();

  public static void put(String tag, Object object) {
    staging.putAll(current);
    current.clear();
    current.put(tag, object); // add new object
    current.putAll(staging); // put saved objects back
    staging.clear(); // clear staging for future use
  }

  public static Map<String, Object> getBuffer() {
    return current;
  }

  public static int size() {
    return current.size();
  }

  public static void remove(String tag) {
    staging.putAll(current);
    staging.remove(tag);
    current.clear();
    current.putAll(staging);
    staging.clear();
  }
 }
