package uk.co.dravenix.slowcookerrecipesmkii.utilities;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unique view ids for devices below API 17, which lack View.generateViewId().
 */
public final class ViewIdGenerator {

  private static final AtomicInteger nextId = new AtomicInteger(1);

  private ViewIdGenerator() {
  }

  /**
   * Ids stay below 0x01000000, so they never clash with the ids aapt gives resources.
   */
  public static int generateViewId() {
    while (true) {
      int id = nextId.get();
      // Wraps from 0x00FFFFFF back to 1, so 0 is never returned.
      int next = id + 1 > 0x00FFFFFF ? 1 : id + 1;
      // Retries when another thread took this id first.
      if (nextId.compareAndSet(id, next)) {
        return id;
      }
    }
  }
}
