/*
 * Checks that a freshly reset app opens to a home list showing exactly the twelve bundled recipes,
 * in this order, using the shared helpers to reset state, start the home screen and read row
 * names.
 */
package uk.co.dravenix.slowcookerrecipesmkii;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
  }

  @Test
  public void homeScreenListsTheBundledRecipes() {
    HomeActivity home = TestSupport.startHome();

    assertEquals(Arrays.asList("Leek and Potato Soup", "Spiced Lentil Soup", "Chicken Noodle Soup",
        "Beef Stew", "Pulled Pork", "Chicken Curry", "Rice Pudding", "Apple Crumble",
        "Chocolate Fudge Pudding", "Mulled Wine", "Hot Chocolate", "Spiced Apple Cider"),
        TestSupport.shownNames(home));
  }
}
